/*
 * Holds a flat table of 714 named int constants, so other code can refer to each identifier by
 * name instead of writing the raw number. There are no methods and no mutable state. Every field
 * is a static final int set from a literal, so the Java compiler copies the value into each class
 * that reads it, and a changed value only reaches those classes once they are recompiled. Values
 * run from 2131361792 to 2131362505 and rise by exactly one from each constant to the next in the
 * order listed, so every value is unique.
 */
package com.elnoro.phoenix.ema;

/**
 * Declared final so no subclass can add or hide names. Every member is static, so callers write
 * ResourceIds.NAME and never need an instance.
 */
public final class ResourceIds {
  /**
   * Names are ordered by character code: uppercase letters sort before lowercase, digits before
   * uppercase, and an underscore between the two. Because values rise with that order, the ten
   * uppercase names come first, and ALT at 2131361792 holds the smallest value in the table.
   */
  public static final int ALT = 2131361792;
  /**
   * Each field is a compile-time constant and all values differ, so any group of them can serve as
   * case labels in one switch without a duplicate-label compile error. Giving two fields the same
   * literal would break any switch that lists both.
   */
  public static final int BOTTOM_END = 2131361793;
  public static final int BOTTOM_START = 2131361794;
  public static final int CTRL = 2131361795;
  public static final int FUNCTION = 2131361796;
  public static final int META = 2131361797;
  public static final int SHIFT = 2131361798;
  public static final int SYM = 2131361799;
  /**
   * TOP_END (2131361800) is a separate constant from the lowercase top (2131362459) and end
   * (2131362013). Names that differ only in case or word order never share a value, so code must
   * use the exact field it means.
   */
  public static final int TOP_END = 2131361800;
  /**
   * TOP_START is the last uppercase name at 2131361801, nine above ALT. The first lowercase name
   * follows at 2131361802, so the two case groups form one unbroken run.
   */
  public static final int TOP_START = 2131361801;
  /**
   * This is the first lowercase name, so its value is TOP_START plus one. Any uppercase name added
   * later would sort before it and fall inside this run.
   */
  public static final int about_description_link = 2131361802;
  public static final int accessibility_action_clickable_span = 2131361803;
  /**
   * The 32 constants with this prefix and suffixes 0 to 31 hold 2131361804 through 2131361835, but
   * their suffixes are sorted as text, not as numbers. So _0 is followed by _1, then _10 to _19,
   * then _2. Adding an index to _0 does not reach the matching suffix: _0 + 2 gives 2131361806,
   * which is _10, while _2 is 2131361816. Map an index to one of these by naming the field or
   * looking it up in a table, not by arithmetic.
   */
  public static final int accessibility_custom_action_0 = 2131361804;
  public static final int accessibility_custom_action_1 = 2131361805;
  public static final int accessibility_custom_action_10 = 2131361806;
  public static final int accessibility_custom_action_11 = 2131361807;
  public static final int accessibility_custom_action_12 = 2131361808;
  public static final int accessibility_custom_action_13 = 2131361809;
  public static final int accessibility_custom_action_14 = 2131361810;
  public static final int accessibility_custom_action_15 = 2131361811;
  public static final int accessibility_custom_action_16 = 2131361812;
  public static final int accessibility_custom_action_17 = 2131361813;
  public static final int accessibility_custom_action_18 = 2131361814;
  public static final int accessibility_custom_action_19 = 2131361815;
  /**
   * Suffix _2 sits 11 above _1 (2131361816 versus 2131361805), because the ten names _10 through
   * _19 sort between them.
   */
  public static final int accessibility_custom_action_2 = 2131361816;
  public static final int accessibility_custom_action_20 = 2131361817;
  public static final int accessibility_custom_action_21 = 2131361818;
  public static final int accessibility_custom_action_22 = 2131361819;
  public static final int accessibility_custom_action_23 = 2131361820;
  public static final int accessibility_custom_action_24 = 2131361821;
  public static final int accessibility_custom_action_25 = 2131361822;
  public static final int accessibility_custom_action_26 = 2131361823;
  public static final int accessibility_custom_action_27 = 2131361824;
  public static final int accessibility_custom_action_28 = 2131361825;
  public static final int accessibility_custom_action_29 = 2131361826;
  /**
   * Suffix _3 (2131361827) is followed by _30 and _31 before _4, so _4 at 2131361830 is three
   * steps above _3, not one.
   */
  public static final int accessibility_custom_action_3 = 2131361827;
  public static final int accessibility_custom_action_30 = 2131361828;
  public static final int accessibility_custom_action_31 = 2131361829;
  public static final int accessibility_custom_action_4 = 2131361830;
  public static final int accessibility_custom_action_5 = 2131361831;
  public static final int accessibility_custom_action_6 = 2131361832;
  public static final int accessibility_custom_action_7 = 2131361833;
  public static final int accessibility_custom_action_8 = 2131361834;
  /**
   * Suffix _9 closes the group at 2131361835, yet it is the tenth of the single-digit suffixes.
   * Its distance from _0 (31) equals the number of entries sorted between them plus one, not 9.
   */
  public static final int accessibility_custom_action_9 = 2131361835;
  /**
   * action0, actionButtonsContainer and action_bar take 2131361836, 2131361837 and 2131361838 in
   * that order. The digit 0 (code 48) sorts before uppercase B (66), which sorts before the
   * underscore (95).
   */
  public static final int action0 = 2131361836;
  public static final int actionButtonsContainer = 2131361837;
  public static final int action_bar = 2131361838;
  public static final int action_bar_activity_content = 2131361839;
  public static final int action_bar_container = 2131361840;
  public static final int action_bar_root = 2131361841;
  public static final int action_bar_spinner = 2131361842;
  public static final int action_bar_subtitle = 2131361843;
  public static final int action_bar_title = 2131361844;
  public static final int action_container = 2131361845;
  public static final int action_context_bar = 2131361846;
  public static final int action_divider = 2131361847;
  public static final int action_image = 2131361848;
  public static final int action_menu_divider = 2131361849;
  public static final int action_menu_presenter = 2131361850;
  public static final int action_mode_bar = 2131361851;
  public static final int action_mode_bar_stub = 2131361852;
  public static final int action_mode_close_button = 2131361853;
  public static final int action_text = 2131361854;
  public static final int actions = 2131361855;
  public static final int activity_chooser_view_content = 2131361856;
  public static final int add = 2131361857;
  public static final int adjust_height = 2131361858;
  public static final int adjust_width = 2131361859;
  public static final int adsSectionItemLayout = 2131361860;
  public static final int advertisementFragment = 2131361861;
  public static final int agreementCheckBox = 2131361862;
  public static final int alertTitle = 2131361863;
  public static final int all = 2131361864;
  public static final int always = 2131361865;
  public static final int answer_container = 2131361866;
  public static final int answer_text = 2131361867;
  public static final int answer_text_input_layout = 2131361868;
  public static final int appBarLayout = 2131361869;
  public static final int appbar = 2131361870;
  /**
   * The thirteen names sharing this prefix hold one consecutive run, 2131361871 through
   * 2131361883, only because their names sort together. No range check in this class groups them,
   * so any test of the form "between the first and last of the prefix" holds only while no other
   * name sorts into that span.
   */
  public static final int apptentive_branding_view = 2131361871;
  public static final int apptentive_compound_message_body = 2131361872;
  public static final int apptentive_compound_message_body_container = 2131361873;
  public static final int apptentive_drawable_downloader = 2131361874;
  public static final int apptentive_message_auto_body = 2131361875;
  public static final int apptentive_message_auto_frame = 2131361876;
  public static final int apptentive_message_center_view = 2131361877;
  public static final int apptentive_survey_answer_id = 2131361878;
  public static final int apptentive_survey_answer_index = 2131361879;
  public static final int apptentive_survey_question_id = 2131361880;
  public static final int apptentive_toolbar = 2131361881;
  public static final int apptentive_vp = 2131361882;
  public static final int apptentive_vp_container = 2131361883;
  public static final int articleCommentBtn = 2131361884;
  public static final int articleHeader = 2131361885;
  public static final int articleShareBtn = 2131361886;
  public static final int async = 2131361887;
  public static final int attach_button = 2131361888;
  public static final int attachments = 2131361889;
  public static final int audioTracksGroup = 2131361890;
  public static final int audioTracksTitle = 2131361891;
  public static final int audio_tracks = 2131361892;
  public static final int authorNameTextView = 2131361893;
  public static final int auto = 2131361894;
  public static final int automatic = 2131361895;
  public static final int avatar = 2131361896;
  public static final int backgroundImage = 2131361897;
  public static final int barrier = 2131361898;
  public static final int beginning = 2131361899;
  public static final int blocking = 2131361900;
  public static final int body = 2131361901;
  public static final int bottom = 2131361902;
  public static final int box_count = 2131361903;
  public static final int branding = 2131361904;
  public static final int brightcoveVideoProgressBar = 2131361905;
  public static final int brightcoveVideoView = 2131361906;
  public static final int brightcove_control_bar = 2131361907;
  public static final int browser_actions_header_text = 2131361908;
  public static final int browser_actions_menu_item_icon = 2131361909;
  public static final int browser_actions_menu_item_text = 2131361910;
  public static final int browser_actions_menu_items = 2131361911;
  public static final int browser_actions_menu_view = 2131361912;
  public static final int btn_info = 2131361913;
  public static final int btn_send = 2131361914;
  public static final int btn_skip = 2131361915;
  /**
   * button (2131361916) and button2 (2131361917) are separate ids one apart. The digit suffix does
   * not make the second a variant or offset of the first in any way the code expresses.
   */
  public static final int button = 2131361916;
  public static final int button2 = 2131361917;
  public static final int buttonPanel = 2131361918;
  public static final int button_container = 2131361919;
  public static final int button_negative = 2131361920;
  public static final int button_positive = 2131361921;
  public static final int cancel_action = 2131361922;
  public static final int cancel_button = 2131361923;
  public static final int captionTextView = 2131361924;
  public static final int caption_block = 2131361925;
  public static final int caption_prefs_frag = 2131361926;
  public static final int captions = 2131361927;
  public static final int captionsGroup = 2131361928;
  public static final int captionsTextView = 2131361929;
  public static final int captionsTitle = 2131361930;
  public static final int cardViewTitle = 2131361931;
  public static final int center = 2131361932;
  public static final int centerCrop = 2131361933;
  public static final int centerInside = 2131361934;
  public static final int center_horizontal = 2131361935;
  public static final int center_vertical = 2131361936;
  public static final int chains = 2131361937;
  public static final int checkbox = 2131361938;
  public static final int checked = 2131361939;
  public static final int chip = 2131361940;
  public static final int chip_group = 2131361941;
  public static final int choice_container = 2131361942;
  public static final int chronometer = 2131361943;
  public static final int clear_text = 2131361944;
  public static final int clip_horizontal = 2131361945;
  public static final int clip_vertical = 2131361946;
  public static final int close = 2131361947;
  public static final int close_about = 2131361948;
  public static final int close_button = 2131361949;
  public static final int close_dialog = 2131361950;
  public static final int collapseActionView = 2131361951;
  public static final int color_preview = 2131361952;
  public static final int color_swatch = 2131361953;
  /**
   * The ten names with this prefix hold 2131361954 through 2131361963, a run that lasts only as
   * long as name order keeps them adjacent.
   */
  public static final int com_facebook_body_frame = 2131361954;
  public static final int com_facebook_button_xout = 2131361955;
  public static final int com_facebook_device_auth_instructions = 2131361956;
  public static final int com_facebook_fragment_container = 2131361957;
  public static final int com_facebook_login_fragment_progress_bar = 2131361958;
  public static final int com_facebook_smart_instructions_0 = 2131361959;
  public static final int com_facebook_smart_instructions_or = 2131361960;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361961;
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131361962;
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361963;
  public static final int completeSubscriptionLabel = 2131361964;
  public static final int composing_fab = 2131361965;
  public static final int composing_toolbar = 2131361966;
  public static final int config_loading_progress = 2131361967;
  public static final int confirm_button = 2131361968;
  public static final int confirmation_code = 2131361969;
  public static final int constraintContainer = 2131361970;
  public static final int constraintContainerLead = 2131361971;
  public static final int contactCustomerSupportButton = 2131361972;
  /**
   * container (2131361973) and content (2131361974) are neighbours only by spelling. Adjacent
   * values say nothing about any link between the things they name.
   */
  public static final int container = 2131361973;
  public static final int content = 2131361974;
  public static final int contentLayout = 2131361975;
  public static final int contentLayoutWrapper = 2131361976;
  public static final int contentPanel = 2131361977;
  public static final int coordinator = 2131361978;
  public static final int coordinatorLayout = 2131361979;
  public static final int creditTextView = 2131361980;
  public static final int current_time = 2131361981;
  public static final int custom = 2131361982;
  public static final int customPanel = 2131361983;
  public static final int cut = 2131361984;
  public static final int dark = 2131361985;
  public static final int dash_view = 2131361986;
  public static final int dataBinding = 2131361987;
  public static final int date_picker_actions = 2131361988;
  public static final int datestamp = 2131361989;
  public static final int decline = 2131361990;
  public static final int decor_content_parent = 2131361991;
  public static final int default_activity_button = 2131361992;
  public static final int description = 2131361993;
  public static final int descriptionTextView = 2131361994;
  public static final int design_bottom_sheet = 2131361995;
  public static final int design_menu_item_action_area = 2131361996;
  public static final int design_menu_item_action_area_stub = 2131361997;
  public static final int design_menu_item_text = 2131361998;
  public static final int design_navigation_view = 2131361999;
  /**
   * dialogTitle is 2131362000 only because it is the 209th lowercase-or-uppercase name after ALT
   * (2131361792 + 208). The round-looking value marks no boundary in the table.
   */
  public static final int dialogTitle = 2131362000;
  public static final int dialog_button = 2131362001;
  public static final int dimensions = 2131362002;
  public static final int direct = 2131362003;
  public static final int disableHome = 2131362004;
  public static final int dismiss = 2131362005;
  public static final int display_always = 2131362006;
  public static final int divider = 2131362007;
  public static final int dropdown_menu = 2131362008;
  public static final int edit_query = 2131362009;
  public static final int emailInputEditText = 2131362010;
  public static final int emailInputLayout = 2131362011;
  public static final int email_explanation = 2131362012;
  public static final int end = 2131362013;
  public static final int end_padder = 2131362014;
  public static final int end_time = 2131362015;
  public static final int enterAlways = 2131362016;
  public static final int enterAlwaysCollapsed = 2131362017;
  public static final int exitUntilCollapsed = 2131362018;
  /**
   * The 21 names with this prefix hold 2131362019 through 2131362039 in name order. For example,
   * exo_pause (2131362029) comes before exo_play (2131362030) because "pau" sorts before "pla".
   */
  public static final int exo_artwork = 2131362019;
  public static final int exo_buffering = 2131362020;
  public static final int exo_content_frame = 2131362021;
  public static final int exo_controller = 2131362022;
  public static final int exo_controller_placeholder = 2131362023;
  public static final int exo_duration = 2131362024;
  public static final int exo_error_message = 2131362025;
  public static final int exo_ffwd = 2131362026;
  public static final int exo_next = 2131362027;
  public static final int exo_overlay = 2131362028;
  public static final int exo_pause = 2131362029;
  public static final int exo_play = 2131362030;
  public static final int exo_position = 2131362031;
  public static final int exo_prev = 2131362032;
  public static final int exo_progress = 2131362033;
  public static final int exo_repeat_toggle = 2131362034;
  public static final int exo_rew = 2131362035;
  public static final int exo_shuffle = 2131362036;
  public static final int exo_shutter = 2131362037;
  public static final int exo_subtitles = 2131362038;
  public static final int exo_track_selection_view = 2131362039;
  public static final int expand_activities_button = 2131362040;
  public static final int expanded_menu = 2131362041;
  public static final int facebookCommentsProgressBar = 2131362042;
  public static final int facebookCommentsToolbar = 2131362043;
  public static final int facebookCommentsWebView = 2131362044;
  public static final int facebookCommentsWebViewContainer = 2131362045;
  public static final int fade = 2131362046;
  public static final int fast_forward = 2131362047;
  public static final int fill = 2131362048;
  public static final int fill_horizontal = 2131362049;
  public static final int fill_vertical = 2131362050;
  public static final int filled = 2131362051;
  public static final int filter_chip = 2131362052;
  public static final int finishRegistrationButton = 2131362053;
  public static final int fit = 2131362054;
  public static final int fitCenter = 2131362055;
  public static final int fitEnd = 2131362056;
  public static final int fitStart = 2131362057;
  public static final int fitToContents = 2131362058;
  public static final int fitXY = 2131362059;
  public static final int fixed = 2131362060;
  public static final int fixed_height = 2131362061;
  public static final int fixed_width = 2131362062;
  public static final int forever = 2131362063;
  public static final int fragmentSwipeLayout = 2131362064;
  public static final int full_screen = 2131362065;
  public static final int gallery_placeholder = 2131362066;
  public static final int ghost_view = 2131362067;
  public static final int ghost_view_holder = 2131362068;
  public static final int glide_custom_view_target_tag = 2131362069;
  /**
   * gone is the id 2131362070, not a zero or small state code. The same holds for invisible
   * (2131362106) and visible (2131362487), so none of them can stand in for a numeric visibility
   * or flag value.
   */
  public static final int gone = 2131362070;
  public static final int gradientLeadAsset = 2131362071;
  public static final int greeting_body = 2131362072;
  public static final int greeting_content = 2131362073;
  public static final int greeting_title = 2131362074;
  public static final int grid = 2131362075;
  public static final int gridSection = 2131362076;
  public static final int group_divider = 2131362077;
  public static final int groups = 2131362078;
  public static final int headLine = 2131362079;
  public static final int headLineLead = 2131362080;
  public static final int header_bar = 2131362081;
  public static final int hideable = 2131362082;
  public static final int home = 2131362083;
  public static final int homeActivityContainer = 2131362084;
  public static final int homeAdhesionAdsContainer = 2131362085;
  public static final int homeAdhesionAdsFragment = 2131362086;
  public static final int homeAsUp = 2131362087;
  public static final int homeToolbar = 2131362088;
  public static final int home_loading_indicator = 2131362089;
  public static final int icon = 2131362090;
  public static final int icon_frame = 2131362091;
  public static final int icon_group = 2131362092;
  public static final int icon_only = 2131362093;
  public static final int ifRoom = 2131362094;
  public static final int image = 2131362095;
  public static final int imageView = 2131362096;
  public static final int imageViewer = 2131362097;
  public static final int image_file_extension = 2131362098;
  public static final int image_placeholder = 2131362099;
  public static final int indicator = 2131362100;
  public static final int info = 2131362101;
  public static final int inline = 2131362102;
  public static final int input_layout_who_email = 2131362103;
  public static final int input_layout_who_name = 2131362104;
  public static final int instructionsTextView = 2131362105;
  public static final int invisible = 2131362106;
  public static final int italic = 2131362107;
  public static final int item_touch_helper_previous_elevation = 2131362108;
  public static final int labelTextView = 2131362109;
  public static final int labeled = 2131362110;
  public static final int large = 2131362111;
  public static final int largeLabel = 2131362112;
  public static final int leadAssetContainer = 2131362113;
  public static final int leadAssetImageView = 2131362114;
  public static final int leadAssetImageViewBlurred = 2131362115;
  public static final int leadAssetProgressBar = 2131362116;
  public static final int leadAssetWrapper = 2131362117;
  public static final int left = 2131362118;
  public static final int light = 2131362119;
  public static final int line1 = 2131362120;
  public static final int line3 = 2131362121;
  public static final int lineSeparator = 2131362122;
  public static final int lineSeparatorBottom = 2131362123;
  public static final int listMode = 2131362124;
  public static final int list_item = 2131362125;
  public static final int live = 2131362126;
  public static final int loading_indicator = 2131362127;
  public static final int mainSectionCollectionViewPager = 2131362128;
  public static final int mainSettingsBtn = 2131362129;
  public static final int marketBlueIconImageView = 2131362130;
  public static final int mask = 2131362131;
  public static final int masked = 2131362132;
  public static final int max_label = 2131362133;
  public static final int media_actions = 2131362134;
  public static final int menuGroup = 2131362135;
  public static final int message = 2131362136;
  public static final int messageTextView = 2131362137;
  public static final int message_center_badge_counter = 2131362138;
  public static final int message_center_badge_icon = 2131362139;
  public static final int message_center_recycler_view = 2131362140;
  public static final int message_root = 2131362141;
  public static final int middle = 2131362142;
  public static final int min_label = 2131362143;
  public static final int mini = 2131362144;
  public static final int month_grid = 2131362145;
  public static final int month_navigation_bar = 2131362146;
  public static final int month_navigation_fragment_toggle = 2131362147;
  public static final int month_navigation_next = 2131362148;
  public static final int month_navigation_previous = 2131362149;
  public static final int month_title = 2131362150;
  public static final int moreOptionsLinearLayout = 2131362151;
  /**
   * The 20 names with this prefix hold 2131362152 through 2131362171, again one consecutive run
   * produced by name order.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131362152;
  public static final int mtrl_calendar_days_of_week = 2131362153;
  public static final int mtrl_calendar_frame = 2131362154;
  public static final int mtrl_calendar_main_pane = 2131362155;
  public static final int mtrl_calendar_months = 2131362156;
  public static final int mtrl_calendar_selection_frame = 2131362157;
  public static final int mtrl_calendar_text_input_frame = 2131362158;
  public static final int mtrl_calendar_year_selector_frame = 2131362159;
  public static final int mtrl_card_checked_layer_id = 2131362160;
  public static final int mtrl_child_content_container = 2131362161;
  public static final int mtrl_internal_children_alpha_tag = 2131362162;
  public static final int mtrl_picker_fullscreen = 2131362163;
  public static final int mtrl_picker_header = 2131362164;
  public static final int mtrl_picker_header_selection_text = 2131362165;
  public static final int mtrl_picker_header_title_and_selection = 2131362166;
  public static final int mtrl_picker_header_toggle = 2131362167;
  public static final int mtrl_picker_text_input_date = 2131362168;
  public static final int mtrl_picker_text_input_range_end = 2131362169;
  public static final int mtrl_picker_text_input_range_start = 2131362170;
  public static final int mtrl_picker_title_text = 2131362171;
  public static final int multiply = 2131362172;
  public static final int navigation_header_container = 2131362173;
  public static final int nestedScrollView = 2131362174;
  public static final int never = 2131362175;
  public static final int never_display = 2131362176;
  public static final int newChangesOnboardingView = 2131362177;
  public static final int newsContentWebView = 2131362178;
  public static final int newsTitleTextView = 2131362179;
  public static final int nextStoryFooterContainer = 2131362180;
  public static final int nextStoryFooterLabel = 2131362181;
  public static final int nextStoryFooterRightArrow = 2131362182;
  public static final int nextStoryFooterSeparator = 2131362183;
  public static final int nextStoryFooterTitle = 2131362184;
  /**
   * no is 2131362185 and yes is 2131362504. Both are ordinary distinct ids, so neither works as a
   * boolean or a count.
   */
  public static final int no = 2131362185;
  /**
   * The seven names starting with noConnection hold 2131362186 through 2131362192.
   * noConnectionView sorts last because "V" comes after the other capital letters used here.
   */
  public static final int noConnectionCloseButton = 2131362186;
  public static final int noConnectionConstraintLayout = 2131362187;
  public static final int noConnectionFragment = 2131362188;
  public static final int noConnectionItem = 2131362189;
  public static final int noConnectionRetryButton = 2131362190;
  public static final int noConnectionTextView = 2131362191;
  public static final int noConnectionView = 2131362192;
  public static final int noScroll = 2131362193;
  public static final int nonVideoLayout = 2131362194;
  /**
   * none is 2131362195, a normal positive id. Code that treats zero or a negative number as "no
   * id" will never match this constant.
   */
  public static final int none = 2131362195;
  public static final int normal = 2131362196;
  public static final int notification_background = 2131362197;
  public static final int notification_main_column = 2131362198;
  public static final int notification_main_column_container = 2131362199;
  public static final int numberOfFacebookComments = 2131362200;
  /**
   * off (2131362201) and on (2131362202) are two ids one apart, not 0 and 1. Code that flips
   * between them by adding or subtracting one depends on that spacing, which lasts only until a
   * name sorts between them.
   */
  public static final int off = 2131362201;
  public static final int on = 2131362202;
  public static final int onAttachStateChangeListener = 2131362203;
  public static final int onDateChanged = 2131362204;
  public static final int onTheWebTextView = 2131362205;
  public static final int onboardingButton = 2131362206;
  public static final int onboardingDescription = 2131362207;
  public static final int onboardingIntro = 2131362208;
  public static final int onboardingNotificationsIcon = 2131362209;
  public static final int onboardingSubtitle = 2131362210;
  public static final int onboardingTitle = 2131362211;
  /**
   * Despite its name, one is 2131362212, not 1. Arithmetic on it gives another id or nothing
   * meaningful, never a count.
   */
  public static final int one = 2131362212;
  public static final int one_line_spacer = 2131362213;
  public static final int open_graph = 2131362214;
  public static final int other_edit_text = 2131362215;
  public static final int other_text_input_layout = 2131362216;
  public static final int outline = 2131362217;
  public static final int packed = 2131362218;
  public static final int page = 2131362219;
  public static final int parallax = 2131362220;
  public static final int parent = 2131362221;
  public static final int parentPanel = 2131362222;
  public static final int parent_matrix = 2131362223;
  public static final int passwordInputLayout = 2131362224;
  public static final int password_toggle = 2131362225;
  public static final int peekHeight = 2131362226;
  public static final int percent = 2131362227;
  public static final int photoImage = 2131362228;
  public static final int photoStoryDetailImage = 2131362229;
  public static final int photoViewerRelativeLayout = 2131362230;
  public static final int photosCount = 2131362231;
  public static final int photosCountNumber = 2131362232;
  public static final int photosCounter = 2131362233;
  public static final int photosViewPager = 2131362234;
  public static final int picture_in_picture = 2131362235;
  public static final int pin = 2131362236;
  public static final int play = 2131362237;
  public static final int playStoryDetailVideoImage = 2131362238;
  public static final int playVideoImage = 2131362239;
  public static final int playerItemGroup = 2131362240;
  public static final int playerItemTitle = 2131362241;
  /**
   * playerOptions (2131362242) and player_options (2131362243) differ only in spelling style but
   * are separate ids. Swapping one for the other addresses a different element with no compile
   * error.
   */
  public static final int playerOptions = 2131362242;
  public static final int player_options = 2131362243;
  public static final int preview = 2131362244;
  public static final int preview_container = 2131362245;
  public static final int preview_image = 2131362246;
  public static final int preview_image_placeholder = 2131362247;
  public static final int preview_progress = 2131362248;
  public static final int preview_text = 2131362249;
  public static final int preview_viewport = 2131362250;
  public static final int printSubscriberLinearLayout = 2131362251;
  public static final int privacyPolicyTextView = 2131362252;
  public static final int privacy_link = 2131362253;
  public static final int productList = 2131362254;
  public static final int profile = 2131362255;
  /**
   * progressBar (2131362256) and progress_bar (2131362257) are likewise distinct. Both compile
   * wherever an int is expected, so a mix-up shows only at run time.
   */
  public static final int progressBar = 2131362256;
  public static final int progress_bar = 2131362257;
  public static final int progress_circular = 2131362258;
  public static final int progress_horizontal = 2131362259;
  public static final int properties_fragment = 2131362260;
  public static final int questionTextView = 2131362261;
  public static final int question_base = 2131362262;
  public static final int question_instructions = 2131362263;
  public static final int question_required = 2131362264;
  public static final int question_title = 2131362265;
  public static final int questions = 2131362266;
  public static final int radio = 2131362267;
  public static final int range_container = 2131362268;
  public static final int rate = 2131362269;
  public static final int recyclerSection = 2131362270;
  public static final int recycler_view = 2131362271;
  public static final int registerButtonCompanion = 2131362272;
  public static final int relativeContainer = 2131362273;
  public static final int relativeLayout = 2131362274;
  public static final int remind = 2131362275;
  public static final int rewind = 2131362276;
  public static final int right = 2131362277;
  public static final int rightContainerFirstAddWebView = 2131362278;
  public static final int right_icon = 2131362279;
  public static final int right_side = 2131362280;
  public static final int rootView = 2131362281;
  public static final int rounded = 2131362282;
  public static final int save_non_transition_alpha = 2131362283;
  public static final int save_overlay_view = 2131362284;
  public static final int scale = 2131362285;
  public static final int screen = 2131362286;
  public static final int scroll = 2131362287;
  public static final int scrollIndicatorDown = 2131362288;
  public static final int scrollIndicatorUp = 2131362289;
  public static final int scrollView = 2131362290;
  public static final int scrollable = 2131362291;
  public static final int scrolltext = 2131362292;
  public static final int search_badge = 2131362293;
  public static final int search_bar = 2131362294;
  public static final int search_button = 2131362295;
  public static final int search_close_btn = 2131362296;
  public static final int search_edit_frame = 2131362297;
  public static final int search_go_btn = 2131362298;
  public static final int search_mag_icon = 2131362299;
  public static final int search_plate = 2131362300;
  public static final int search_src_text = 2131362301;
  public static final int search_voice_btn = 2131362302;
  public static final int sectionListTabs = 2131362303;
  /**
   * seek_bar (2131362304) sorts before seekbar (2131362305) because the underscore (95) comes
   * before b (98). They are two separate ids.
   */
  public static final int seek_bar = 2131362304;
  /**
   * seekbar_value (2131362306) follows seekbar because a longer name that starts with a shorter
   * one sorts after it.
   */
  public static final int seekbar = 2131362305;
  public static final int seekbar_value = 2131362306;
  public static final int select_dialog_listview = 2131362307;
  public static final int selected = 2131362308;
  public static final int send = 2131362309;
  public static final int send_button = 2131362310;
  public static final int sender_name = 2131362311;
  public static final int seriesDescription = 2131362312;
  public static final int seriesTitle = 2131362313;
  public static final int settingsAboutLbl = 2131362314;
  public static final int settingsContactUsLbl = 2131362315;
  public static final int settingsEmailSupportLbl = 2131362316;
  public static final int settingsMyAccountLbl = 2131362317;
  public static final int settingsNotificationsLbl = 2131362318;
  public static final int settingsPrivacyPolicyLbl = 2131362319;
  public static final int settingsPushAlertsBtn = 2131362320;
  public static final int settingsQAEnvironmentBtn = 2131362321;
  public static final int settingsSignInBtn = 2131362322;
  public static final int settingsSubscribeBtn = 2131362323;
  public static final int settingsTermsOfServiceLbl = 2131362324;
  public static final int settingsTestingOptions = 2131362325;
  public static final int sharePhotoViewer = 2131362326;
  public static final int shortcut = 2131362327;
  public static final int showCustom = 2131362328;
  public static final int showHome = 2131362329;
  public static final int showMoreStoriesButton = 2131362330;
  public static final int showTitle = 2131362331;
  public static final int signInButton = 2131362332;
  public static final int signInButtonCompanion = 2131362333;
  public static final int signInFooterLinearLayout = 2131362334;
  public static final int signInNowButton = 2131362335;
  public static final int signInToolBar = 2131362336;
  public static final int signinEmailAddressField = 2131362337;
  public static final int signinForgotLink = 2131362338;
  public static final int signinNeedHelpLink = 2131362339;
  public static final int signinPasswordField = 2131362340;
  public static final int signinPrintSubscriberLbl = 2131362341;
  public static final int signinSetupDigitalAccountLink = 2131362342;
  public static final int signinSignInBtn = 2131362343;
  public static final int signinSignInFacebookBtn = 2131362344;
  public static final int signinSignInGoogleBtn = 2131362345;
  public static final int signinSignInTwitterBtn = 2131362346;
  public static final int skipButton = 2131362347;
  public static final int skipCollapsed = 2131362348;
  public static final int slide = 2131362349;
  public static final int small = 2131362350;
  public static final int smallLabel = 2131362351;
  public static final int snackbar_action = 2131362352;
  public static final int snackbar_text = 2131362353;
  public static final int snap = 2131362354;
  public static final int snapMargins = 2131362355;
  public static final int socialSignInTextView = 2131362356;
  public static final int spacer = 2131362357;
  public static final int spherical_view = 2131362358;
  public static final int spinner = 2131362359;
  public static final int split_action_bar = 2131362360;
  public static final int spread = 2131362361;
  public static final int spread_inside = 2131362362;
  public static final int src_atop = 2131362363;
  public static final int src_in = 2131362364;
  public static final int src_over = 2131362365;
  public static final int standard = 2131362366;
  public static final int start = 2131362367;
  public static final int status = 2131362368;
  public static final int status_bar_latest_event_content = 2131362369;
  public static final int status_body = 2131362370;
  public static final int stickyHeaderContainer = 2131362371;
  public static final int stop_paywall_container = 2131362372;
  public static final int storiesToutList = 2131362373;
  public static final int storyAdhesionAdsContainer = 2131362374;
  public static final int storyDetailActivityToolbar = 2131362375;
  public static final int storyDetailAppBarLayout = 2131362376;
  public static final int storyDetailCollapsingToolbar = 2131362377;
  public static final int storyDetailFragmentContainer = 2131362378;
  public static final int storyDetailFragmentMask = 2131362379;
  public static final int storyDetailFragmentToolbar = 2131362380;
  public static final int storyDetailNewsContent = 2131362381;
  public static final int storyDetailScrollView = 2131362382;
  public static final int storyDetailToolbarActionBookmark = 2131362383;
  public static final int storyViewPager = 2131362384;
  public static final int stretch = 2131362385;
  public static final int subSectionSpinnerLayout = 2131362386;
  public static final int submenuarrow = 2131362387;
  public static final int submit_area = 2131362388;
  public static final int subscribeButton = 2131362389;
  public static final int subscriberOnlyTextView = 2131362390;
  public static final int subscriptionButton = 2131362391;
  public static final int subscriptionTextView = 2131362392;
  public static final int subsectionDropDownText = 2131362393;
  public static final int subsectionText = 2131362394;
  public static final int subsectionsSpinner = 2131362395;
  public static final int summary = 2131362396;
  public static final int surface_view = 2131362397;
  public static final int survey_invalid_toast_root = 2131362398;
  public static final int survey_invalid_toast_text = 2131362399;
  public static final int survey_scrollview = 2131362400;
  public static final int survey_sent_action_icon = 2131362401;
  public static final int survey_sent_action_text = 2131362402;
  public static final int survey_sent_toast_root = 2131362403;
  public static final int swipeLayout = 2131362404;
  public static final int swipeRefreshLayout = 2131362405;
  public static final int switchWidget = 2131362406;
  public static final int tabMode = 2131362407;
  /**
   * The eight names with this prefix hold 2131362408 through 2131362415. Their values are as
   * ordinary as any other here; nothing in this class reserves them for tagging.
   */
  public static final int tag_accessibility_actions = 2131362408;
  public static final int tag_accessibility_clickable_spans = 2131362409;
  public static final int tag_accessibility_heading = 2131362410;
  public static final int tag_accessibility_pane_title = 2131362411;
  public static final int tag_screen_reader_focusable = 2131362412;
  public static final int tag_transition_group = 2131362413;
  public static final int tag_unhandled_key_event_manager = 2131362414;
  public static final int tag_unhandled_key_listeners = 2131362415;
  public static final int termsOfUseTextView = 2131362416;
  public static final int test_checkbox_android_button_tint = 2131362417;
  public static final int test_checkbox_app_button_tint = 2131362418;
  public static final int text = 2131362419;
  public static final int text2 = 2131362420;
  public static final int textEnd = 2131362421;
  public static final int textSpacerNoButtons = 2131362422;
  public static final int textSpacerNoTitle = 2131362423;
  public static final int textStart = 2131362424;
  /**
   * textView (2131362425), textView2 (2131362426) and textView4 (2131362427) are consecutive, so a
   * suffix digit gives no arithmetic route from one to another: textView + 4 is 2131362429, which
   * is textWatcher.
   */
  public static final int textView = 2131362425;
  public static final int textView2 = 2131362426;
  public static final int textView4 = 2131362427;
  public static final int textViewSignIn = 2131362428;
  public static final int textWatcher = 2131362429;
  /**
   * text_input_end_icon comes after textWatcher because the underscore (95) sorts after uppercase
   * W (87). textinput_counter comes later still, because lowercase i (105) sorts after the
   * underscore.
   */
  public static final int text_input_end_icon = 2131362430;
  public static final int text_input_start_icon = 2131362431;
  public static final int text_message = 2131362432;
  public static final int text_title = 2131362433;
  public static final int textinput_counter = 2131362434;
  public static final int textinput_error = 2131362435;
  public static final int textinput_helper_text = 2131362436;
  public static final int texture_view = 2131362437;
  public static final int thumbnail_progress = 2131362438;
  public static final int thumbnail_progress_determinate = 2131362439;
  public static final int time = 2131362440;
  public static final int timeStampTextView = 2131362441;
  public static final int time_separator = 2131362442;
  public static final int timestamp = 2131362443;
  public static final int timestampLead = 2131362444;
  public static final int title = 2131362445;
  public static final int titleDividerNoCustom = 2131362446;
  public static final int titleTextView = 2131362447;
  public static final int title_template = 2131362448;
  public static final int toast_avatar = 2131362449;
  public static final int toast_message = 2131362450;
  public static final int toast_timestamp = 2131362451;
  public static final int toast_title = 2131362452;
  public static final int toggleCaptionsTextView = 2131362453;
  public static final int toggleCaptionsTextViewDummy = 2131362454;
  public static final int toggleContainer = 2131362455;
  public static final int toolbar = 2131362456;
  public static final int toolbarActionEedition = 2131362457;
  public static final int toolbarActionWeather = 2131362458;
  public static final int top = 2131362459;
  public static final int topPanel = 2131362460;
  public static final int topic = 2131362461;
  public static final int topicLead = 2131362462;
  public static final int topicTitleTextView = 2131362463;
  public static final int touch_outside = 2131362464;
  public static final int toutCloseBtn = 2131362465;
  public static final int toutContainer = 2131362466;
  public static final int toutLabel = 2131362467;
  public static final int toutTitle = 2131362468;
  /**
   * The five names with this prefix hold 2131362469 through 2131362473 in name order.
   */
  public static final int transition_current_scene = 2131362469;
  public static final int transition_layout_save = 2131362470;
  public static final int transition_position = 2131362471;
  public static final int transition_scene_layoutid_cache = 2131362472;
  public static final int transition_transform = 2131362473;
  public static final int twitterSpinner = 2131362474;
  public static final int twitterWebView = 2131362475;
  public static final int two_line_spacer = 2131362476;
  public static final int unchecked = 2131362477;
  public static final int uniform = 2131362478;
  public static final int unknown = 2131362479;
  public static final int unlabeled = 2131362480;
  public static final int unlimitedAccessLabel = 2131362481;
  public static final int up = 2131362482;
  public static final int useLogo = 2131362483;
  public static final int validation_failed_border = 2131362484;
  public static final int videoLayout = 2131362485;
  public static final int view_offset_helper = 2131362486;
  public static final int visible = 2131362487;
  public static final int vr_mode = 2131362488;
  public static final int webIcon = 2131362489;
  public static final int webViewProgressBar = 2131362490;
  public static final int webViewToolbar = 2131362491;
  /**
   * web_view (2131362492) and webview (2131362493) are distinct ids one apart. Code must pick the
   * exact spelling it needs.
   */
  public static final int web_view = 2131362492;
  public static final int webview = 2131362493;
  public static final int welcomeOnboardingView = 2131362494;
  public static final int when_playing = 2131362495;
  public static final int who_email = 2131362496;
  public static final int who_name = 2131362497;
  public static final int who_title = 2131362498;
  public static final int whocard_buttons = 2131362499;
  public static final int wide = 2131362500;
  public static final int withText = 2131362501;
  public static final int wrap = 2131362502;
  public static final int wrap_content = 2131362503;
  public static final int yes = 2131362504;
  /**
   * zoom holds the largest value, 2131362505, which is ALT plus 713. That is the 714 constants
   * minus one, because the values step by one. It sits 16121142 below Integer.MAX_VALUE, so the
   * table stays in positive int range. A new name sorting after zoom can take 2131362506 without
   * moving anything, but one sorting earlier keeps the one-step order only if every later value is
   * renumbered, and each class that read an old value must then be recompiled.
   */
  public static final int zoom = 2131362505;
}
