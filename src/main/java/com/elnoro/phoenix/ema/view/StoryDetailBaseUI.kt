/*
 * Turns a story into the story-detail screen: an HTML body, byline strings, header views and link
 * handling. buildContent runs the raw content through a fixed chain of string rewrites. Each step
 * swaps HTML-comment markers or table tags for templates from string resources, filled from the
 * story's inline items and highline lists. handleLinkClick takes URLs clicked in that HTML and
 * sends them to the video player, photo viewer, browser, dialer or mail chooser. The object keeps
 * no state apart from the memoized byline function. A marker whose data is missing is either left
 * in place as a comment or replaced with an empty string, depending on the step.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import arrow.core.Try
import arrow.core.getOrElse
import arrow.syntax.function.memoize

import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.Set
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.removeSpecialCharacters
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isContextPortrait
import com.elnoro.phoenix.ema.util.common.isContextTablet
import com.elnoro.phoenix.ema.util.inappbrowser.CustomTabsLauncher
import com.elnoro.phoenix.ema.util.ui.ImageProvider
import com.elnoro.phoenix.ema.util.ui.ImageRequest
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.miamiherald.droid.dolphinsfball.R

import java.util.Locale

object StoryDetailBaseUI {

    /**
     * Branch order sets the byline source: a videoIngest asset always uses its photographer (an
     * empty photographer gives just byText and a space), then writers, then the author node, else
     * "". memoize caches each result keyed by the three arguments, so a repeated call with equal
     * arguments returns the first computed string. Both helpers return lambdas, which are invoked
     * here at once with ().
     */
    val byLineText = { currentNews: News, byText: String, andText: String ->
        if (currentNews.assetType == "videoIngest") {
            "$byText ${currentNews.photographer.orEmpty()}"
        } else if (currentNews.writers.isNotEmpty()) {
            // Writers take priority over the author node whenever the list is non-empty, even if
            // every writer's name and email are blank. In that case the result is "".
            getByLineFromWriters(currentNews, byText, andText)()
        } else if (currentNews.author != null) {
            getByLineFromAuthorNode(currentNews.author, byText, andText)()
        } else {
            ""
        }
    }.memoize()

    /**
     * The view is changed only when there are two or more images; with 0 or 1 it keeps its current
     * text and visibility. Example: 3 gives "3 PHOTOS", 150 gives "99+ PHOTOS".
     */
    fun showPhotosCount(currentNews: News, view: TextView?) {
        if (currentNews.imageCount > 1) {
            view?.text = String.format("%s %s", formatPhotoCount(currentNews.imageCount), "PHOTOS")
            view?.visibility = View.VISIBLE
        }
    }

    /**
     * A null or blank topic hides the view. A present topic sets the text but leaves visibility as
     * it is, so the view must already be visible in the layout.
     */
    fun showTopicTitle(currentNews: News, topicTitleTextView: TextView) {
        val topic = currentNews.topic
        if (topic == null || topic.isBlank()) {
            topicTitleTextView.visibility = View.GONE
        } else {
            topicTitleTextView.text = currentNews.topic
        }
    }

    /**
     * The callback runs once for each non-null share the observed value delivers while
     * lifecycleOwner is active. map is used only to call c with the comment count; the mapped
     * value it returns is dropped.
     */
    fun updateFacebookComments(c: (Int) -> Unit, storyDetailViewModel: StoryDetailViewModel, storyUrl: String?, lifecycleOwner: LifecycleOwner) {
        storyDetailViewModel
                .fetchFacebookShare(storyUrl)
                .observe(lifecycleOwner, Observer {
                    it?.map { share ->
                        c(share.commentCount)
                        share
                    }
                })
    }

    /**
     * A null body becomes "" before the chain runs. Ads are inserted first, so their paragraph
     * counting sees only the story's own </p> tags and not those brought in by later templates.
     * Inline images run before videos and embeds, and each uses its own marker pattern for %asset%
     * comments.
     */
    fun buildContent(currentNews: News, context: Context, ads: Ads?, isTablet: Boolean): String =
            (currentNews.content ?: "")
                    .let { addInlineAds(it, context, ads, isTablet, currentNews) }
                    .let { addHighlineFactoids(it, currentNews.highlineFactoids, context) }
                    .let { addHighlineQuotes(it, currentNews.highlineQuotes, context) }
                    .let { addHighlineNumberSets(it, currentNews.highlineNumberSets, context) }
                    .let { applyTableStyles(it, context) }
                    .let { addInlineImages(it, currentNews, context) }
                    .let { addInlineVideosAndDefaultEmbeds(it, currentNews, context) }

    /**
     * Hides the timestamp if the story has no modified date or the market timezone has no
     * abbreviation or a blank one. Otherwise the label is relative to the modified time in that
     * timezone.
     */
    fun showTimeStamp(storyDetailViewModel: StoryDetailViewModel, currentNews: News, timeStampTextView: TextView) {
        val marketTimezone = storyDetailViewModel.getMarketTimezone().orNull()
        val modifiedDate = currentNews.modifiedDate
        val timezone = marketTimezone?.abbreviation
        if (modifiedDate == null || timezone == null || timezone.isBlank()) {
            timeStampTextView.visibility = View.GONE
        } else {
            val modifiedTime = modifiedDate.toLong()
            val context = timeStampTextView.context
            timeStampTextView.text = TimeUtils.getRelativeTimeLabel(modifiedTime, timezone, context)
        }
    }

    fun updateLeadAsset(
        thumbnailUrl: String,
        leadAssetImageView: ImageView,
        leadAssetImageViewBlurred: ImageView,
        leadAssetWrapper: RelativeLayout,
        disableLeadAssetProgressBar: () -> Unit,
        transformLeadImageView: (Int, Int) -> Unit,
        photosCount: LinearLayout
    ) {
        // A non-empty URL loads both the sharp and the blurred view. An empty URL hides the
        // wrapper and the photo count and turns off the progress bar directly, because no
        // image-load callback will ever do it.
        if (thumbnailUrl.isNotEmpty()) {
            loadLeadImage(thumbnailUrl, leadAssetImageView, false, disableLeadAssetProgressBar, transformLeadImageView)
            // Only the sharp load gets the progress and transform callbacks. The blurred load
            // passes neither on.
            loadLeadImage(thumbnailUrl, leadAssetImageViewBlurred, true, disableLeadAssetProgressBar, transformLeadImageView)
        } else {
            leadAssetWrapper.visibility = View.GONE
            photosCount.visibility = View.GONE
            disableLeadAssetProgressBar()
        }
    }

    fun trackAdClick(url: String, activity: Activity) {
        // The test is a case-sensitive prefix check, so an https link or another host does not
        // fire the "view_ad" event.
        if (url.startsWith("http://googleads.g.doubleclick.net"))
            Apptentive.engage(activity, "view_ad")
    }

    fun openFacebookComments(activity: Activity, storyUrl: String?, newsSection: String, newsTitle: String, appStoryId: String, appContentSource: String) {
        Apptentive.engage(activity, "view_comments")
        // A null story URL is passed on as "". The event is engaged before the activity starts.
        val intent = FacebookCommentsActivity.createIntent(
            activity,
                storyUrl ?: "",
            newsSection,
            newsTitle,
            appStoryId,
            appContentSource
        )

        activity.startActivity(intent)
        // Runs right after startActivity so the comments screen slides up while the current screen
        // stays in place.
        activity.overridePendingTransition(R.anim.fb_slide_up, R.anim.no_change)
    }

    fun handleLinkClick(url: String, context: Context, currentNews: News, activity: Activity, ads: Ads, newsService: NewsService, omnitureService: OmnitureService) {
            when {
                url.contains("-videoIngest", true) -> handleInlineVideoClick(url, currentNews, ads, context, newsService, activity)
                url.contains("picture", true) -> {
                    // groupValues[0] is the full match, for example "picture12"; the number is
                    // split out below. No item is opened unless exactly one inline item has that
                    // id.
                    val pictureIndex = Regex("picture([0-9]+)").find(url)?.groupValues?.get(0)
                    // If no single inline item matches (none, or two with the same id), the list
                    // is empty and the photo viewer still opens with no photos.
                    val list = listOfNotNull(currentNews.inlineItems
                            ?.singleOrNull { it.id == pictureIndex?.substringAfter("picture") })

                    AndroidCommons.openPhotoViewer(activity,
                        list,
                        currentNews,
                            byLineText(
                                currentNews,
                        context.resources.getString(R.string.image_byline),
                                context.resources.getString(R.string.image_byline_and)
                            )
                    )
                }
                url.contains("http", true) -> {
                    // The browser gets the URL with the visitor id appended. The ad-click check
                    // and the third launch argument get the URL as clicked.
                    val finalUrl = AnalyticsUtils.appendVisitorId(url)
                    // Tracked before the page is launched, with a null title sent as "".
                    omnitureService.trackAction(context,
                            AnalyticsUtils.normalizeSectionName(currentNews.showsInSection),
                            currentNews.title ?: "",
                            OmnitureService.PageLevel.Story,
                            "appexternallink",
                            "External Link"
                    )
                    CustomTabsLauncher.launchUrl(finalUrl, context, url)
                    trackAdClick(url, activity)
                }
                url.contains("tel", true) -> {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(url)
                    // Dials only if some installed activity handles ACTION_DIAL for this URI;
                    // otherwise the click does nothing.
                    if (intent.resolveActivity(activity.packageManager) != null)
                        context.startActivity(intent)
                }
                url.contains("mailto") -> {
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    // The chooser gets an empty title, and no resolve check is made before
                    // starting it.
                    context.startActivity(Intent.createChooser(emailIntent, ""))
                }
                else -> {}
            }
    }

    fun showCredit(news: News, creditTextView: TextView) {
        val credit = news.credit
        // Shown only for non-video assets with a non-blank credit. In any other case the view
        // keeps its current visibility and text.
        if (news.assetType != "videoIngest" && credit != null && !credit.isBlank()) {
            creditTextView.text = credit
            creditTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the story has no tout. Otherwise it shows the layout, sets the title, and
     * sets the second view to the first lead text entry, or null when there is none.
     */
    fun showStoriesTout(news: News, layout: ConstraintLayout?, view: TextView?, view1: TextView?) {
        val storiesTout = news.storiesTout
        if (storiesTout != null) {
            layout?.visibility = View.VISIBLE
            view?.text = storiesTout.title
            view1?.text = storiesTout.leadtext?.firstOrNull()?.text
        }
    }

    /**
     * Caps the label at two digits: 99 stays "99", 100 becomes "99+".
     */
    private fun formatPhotoCount(i: Int): String = if (i <= 99) i.toString() else "99+"

    /**
     * Finds markers such as %asset:42% (no alt part, so image markers with "; alt=" are not
     * matched here). Each id is looked up among the inline items. If none or more than one item
     * has that id, the marker stays as it is.
     */
    private fun addInlineVideosAndDefaultEmbeds(content: String,
                                                currentNews: News,
                                                context: Context): String {
        var contentTemp = content
        // findAll scans the content as it was when the loop began, while contentTemp collects each
        // replacement. If a marker appears twice, the second pass finds nothing left to replace.
        Regex("%asset:([0-9]+)%").findAll(contentTemp).forEach {
            val assetItem = currentNews.inlineItems
                    ?.filter { item -> item.id == it.value.substringAfter(':').substringBefore('%') }
                    ?.singleOrNull()
                    ?.copy(embedCode = "")

            // The paragraph pattern allows whitespace around the comment. For id 42 it matches
            // "<p> <!-- %asset:42% --> </p>", and every such paragraph for that id is replaced.
            val inlineVideoRegex = "<p>\\s*<!-- %asset:%inline_video_id%% -->\\s*</p>"
                    .replace("%inline_video_id%", assetItem?.id.orEmpty())
            if (assetItem != null) {
                // Only non-mugshot videoIngest items become playable inline videos. Mugshots and
                // every other asset type go through the default embed template.
                contentTemp = if (!assetItem.isMugshot && assetItem.assetType == "videoIngest")
                    addInlineVideo(assetItem, inlineVideoRegex, contentTemp, context)
                else
                    addDefaultEmbed(assetItem, inlineVideoRegex, contentTemp, context)
            }
        }

        return contentTemp
    }

    private fun addInlineVideo(assetItem: LeadItem,
                               inlineVideoRegex: String,
                               currentElement: String,
                               context: Context): String {
        // Fills the video template's placeholders. The thumbnail link target is
        // "<id>-videoIngest", the form handleLinkClick sends to the inline video handler.
        var htmlVideo = context.resources.getString(R.string.html_story_inline_video)

        // Phones in portrait get the class without margin. Tablets, and phones in landscape, get
        // "inline_video_div".
        htmlVideo =
                if (!context.isContextTablet && context.isContextPortrait)
                    htmlVideo.replace("%inline_video_img_style%", "inline_video_div_without_margin")
                else
                    htmlVideo.replace("%inline_video_img_style%", "inline_video_div")

        htmlVideo = htmlVideo
                .replace("%inline_video_thumbnail%", assetItem.thumbnail)
                .replace("%inline_video_url%", "${assetItem.id}-videoIngest")
                .replace("%inline_video_title%", assetItem.title)
                .replace("%inline_image_caption%", assetItem.caption)

        // Credits are added before the photographer and credit placeholders are filled, because
        // applyImageCredits only sets the brackets and the pipe around them.
        htmlVideo = applyImageCredits(assetItem, htmlVideo)

        // The credit placeholder is emptied for videos, so only the photographer shows. "$" is
        // escaped last because Regex.replace reads "$" in the replacement as a group reference,
        // while the earlier plain String.replace calls do not.
        htmlVideo = htmlVideo.replace("%inline_image_photographer%", assetItem.photographer)
                .replace("%inline_image_credit%", "")
                .replace("$", "\\$")

        // If the regex replace throws, the content goes back unchanged and the marker stays.
        return Try {
            currentElement.replace(Regex(inlineVideoRegex), htmlVideo)
        }.getOrElse { currentElement }
    }

    private fun addDefaultEmbed(assetItem: LeadItem,
                                inlineVideoRegex: String,
                                currentElement: String,
                                context: Context): String {
        // Puts the item's embedCode into the embeds template. No "$" escaping is done here, and
        // Try returns the content unchanged if the replace throws.
        val htmlEmbeds = context.resources.getString(R.string.html_story_inline_embeds)
        val htmlEmbedCode =
                htmlEmbeds.replace("%inline_embeds_content%", assetItem.embedCode)

        return Try {
            currentElement.replace(Regex(inlineVideoRegex), htmlEmbedCode)
        }.getOrElse { currentElement }
    }


    /**
     * For each factoid, the exact literal marker with its id and hidden="1" is replaced. A factoid
     * missing its id or text formats to "", so its marker is simply removed.
     */
    private fun addHighlineFactoids(content: String,
                                    highlineFactoids: List<HighlineFactoids?>?,
                                    context: Context): String {
        var currentElement = content

        if (highlineFactoids != null && highlineFactoids.isNotEmpty()) {
            highlineFactoids.forEach { factoid ->
                val htmlString = formatFactoid(factoid, context)
                // A null list entry builds a marker with the id text "null", which is replaced
                // only if the content has that literal marker.
                currentElement = currentElement.replace(
                        "<!-- %highline_factoid:${factoid?.id}; hidden=\"1\"% -->",
                        htmlString)
            }
        }

        return currentElement
    }

    private fun formatFactoid(factoid: HighlineFactoids?, context: Context): String {
        var formattedString = ""

        // Both id and text must be non-empty; otherwise the result is "".
        if (factoid != null && !factoid.id.isNullOrEmpty() && !factoid.text.isNullOrEmpty()) {
            formattedString = context.resources.getString(R.string.html_story_highline_factoid)
            formattedString = formattedString.replace("%highline_factoid%", factoid.text.orEmpty())
        }
        return formattedString
    }

    /**
     * Brackets are added when the photographer or the credit is non-empty. The " | " separator is
     * added only when both are present and the asset is not a video. Example: image with
     * photographer "A" and credit "B" gives "(", " | ", ")"; a video with both gives brackets and
     * no pipe; neither gives no brackets.
     */
    private fun applyImageCredits(currentImageAsset: LeadItem, htmlImage: String): String {
        val hasPhotographerCredit = currentImageAsset.photographer.isNotEmpty()
        val hasCredit = currentImageAsset.credit.isNotEmpty()

        val htmlImageWithCredits = if (hasPhotographerCredit || hasCredit) {
            htmlImage
                    .replace("%inline_image_credits_open%", "(")
                    .replace("%inline_image_credits_close%", ")")
        } else {
            htmlImage
                    .replace("%inline_image_credits_open%", "")
                    .replace("%inline_image_credits_close%", "")
        }

        if (hasPhotographerCredit && hasCredit && currentImageAsset.assetType != "videoIngest") {
            return htmlImageWithCredits.replace("%inline_image_credits_pipe%", " | ")
        }

        return htmlImageWithCredits.replace("%inline_image_credits_pipe%", "")
    }

    private fun addInlineAds(content: String,
                             context: Context,
                             madAds: Ads?,
                             isTabletDevice: Boolean,
                             currentNews: News): String {
        if (madAds?.enabled == true) {
            // Matches paragraph ends, opening <td> tags whose attributes use only word characters,
            // whitespace, quotes and "=", and closing </td> tags. Depth goes up on each opening
            // cell and down on each closing one.
            val matchResults = Regex("<\\/p>|<td[\\s\\w\\d\"=]*>|<\\/td>").findAll(content)

            // Only paragraphs outside of table cells are candidates for ad slots
            var tableDeepLevel = 0
            val paragraphMatchResults = mutableListOf<MatchResult>()

            matchResults.forEach {
                when (it.value) {
                    "</p>" -> {
                        if (tableDeepLevel == 0) {
                            paragraphMatchResults.add(it)
                        }
                    }
                    "</td>" -> tableDeepLevel--
                    else -> tableDeepLevel++
                }
            }

            // At least four top-level paragraphs are needed for any ad; fewer returns the content
            // unchanged, with no ad script. The first slot goes right after the fourth </p>.
            // range.last is the index of its ">", so +1 is the position just after it.
            if (paragraphMatchResults.size >= 4) {
                var currentContent = content.substring(0, paragraphMatchResults[3].range.last + 1)
                        .plus("<div class=\"innerAds\" id=\"div-gpt-ad-12345-1\"></div>")
                        .plus(content.substring(paragraphMatchResults[3].range.last + 1, content.length))

                var isTabletDeepAds = false

                // A second slot is added after the eighth top-level </p>. This depends only on the
                // paragraph count, not on the device type.
                if (paragraphMatchResults.size >= 8) {
                    isTabletDeepAds = true
                }

                if (isTabletDeepAds) {
                    // The eighth match's index comes from the original content, so it is moved by
                    // the length of the first inserted div. The first div sits before it, which
                    // makes this offset exactly that div's length.
                    val offset = currentContent.length - content.length
                    currentContent = currentContent.substring(0, paragraphMatchResults[7].range.last + offset + 1)
                            .plus("<div class=\"innerAds\" id=\"div-gpt-ad-12345-2\"></div>")
                            .plus(currentContent.substring(paragraphMatchResults[7].range.last + offset + 1, currentContent.length))
                }


                // Tablets get the admob tablet ad unit, phones the phone one.
                return insertAdScript(currentContent, context, madAds, isTabletDevice, isTabletDeepAds, currentNews)
            }
        }
        return content
    }

    /**
     * Picks the tablet or phone ad unit id. That id and the section name, stripped of special
     * characters, are put into the ad script template, which is appended after the content.
     */
    private fun insertAdScript(content: String,
                               context: Context,
                               madAds: Ads?,
                               isTabletDevice: Boolean,
                               isTabletDeepAd: Boolean,
                               currentNews: News): String {
        val admobFirstAdUnitId =
                if (isTabletDevice) {
                    madAds?.admob?.tablet?.adUnitId.toString()
                } else {
                    madAds?.admob?.phone?.adUnitId.toString()
                }

        // The two branches differ only in the PKG_B/PKG_C values: "b" and "c" when the second slot
        // exists, "" otherwise. These replaces run on content plus script, so any PKG_B or PKG_C
        // text in the story is replaced too.
        return if (!isTabletDeepAd) {
            val adScript = context.resources.getString(R.string.story_detail_add_script)
            (content + adScript.replace("SECTION_PLACEHOLDER", currentNews.showsInSection.removeSpecialCharacters())
                    .replace("DFP_AD_UNIT", admobFirstAdUnitId))
                    .replace("PKG_B", "")
                    .replace("PKG_C", "")
        } else {
            val adScript = context.resources.getString(R.string.story_detail_add_script)
            (content + adScript.replace("SECTION_PLACEHOLDER", currentNews.showsInSection.removeSpecialCharacters())
                    .replace("DFP_AD_UNIT", admobFirstAdUnitId))
                    .replace("PKG_B", "b")
                    .replace("PKG_C", "c")
        }
    }

    /**
     * Rewrites table tags in four passes whose order matters. Example: in
     * "<table>..</table><table>..</table><p>x</p>", the first pass gives only the last </table>
     * the end markup, because the first is followed by "<table". The third pass then replaces the
     * remaining "</table><table" pair. The last pass replaces each remaining "<table" start, and
     * the middle forms have already consumed theirs.
     */
    private fun applyTableStyles(content: String, context: Context): String {
        val tableEndRegex = Regex("<\\/table>(?!<table|<p><strong>\\w)")
        val tableEnd = context.resources.getString(R.string.html_story_table_end)
        val withTableEnds = tableEndRegex.replace(content, tableEnd)

        // Covers a table, then a bold title paragraph of letters, digits and spaces, then another
        // table. The whole match, including the title paragraph, is replaced by the division
        // template.
        val middleTitleRegex = Regex("(<\\/table>)(<p><strong>[a-zA-Z\\d\\s]*<\\/strong><\\/p><table)")
        val middleTitleDivision = context.resources.getString(R.string.html_story_table_middle_title_division)
        val withMiddleTitles = middleTitleRegex.replace(withTableEnds, middleTitleDivision)

        val middleEndRegex = Regex("\\<\\/table\\>\\<table")
        val middleEnd = context.resources.getString(R.string.html_story_table_middle_end)
        val withMiddleEnds = middleEndRegex.replace(withMiddleTitles, middleEnd)

        val tableStartRegex = Regex("<table")
        val tableStart = context.resources.getString(R.string.html_story_table_start)
        return tableStartRegex.replace(withMiddleEnds, tableStart)
    }

    /**
     * Same marker scheme as the factoids, with the quote id. A quote missing its id, text or
     * author formats to "" and its marker is removed.
     */
    private fun addHighlineQuotes(content: String, highlineQuotes: List<HighlineQuotes?>?, context: Context): String {
        var currentContent = content
        if (highlineQuotes != null && highlineQuotes.isNotEmpty()) {
            highlineQuotes.forEach { quotes ->
                val htmlString = formatQuote(quotes, context)
                currentContent = currentContent
                        .replace("<!-- %highline_quote:${quotes?.id}; hidden=\"1\"% -->"
                                , htmlString)
            }
        }

        return currentContent
    }

    private fun formatQuote(quotes: HighlineQuotes?, context: Context): String {
        var formattedQuote = ""

        if (quotes != null && !quotes.id.isNullOrEmpty() &&
                !quotes.text.isNullOrEmpty() && !quotes.author.isNullOrEmpty()) {
            // Builds the quote in layers: the body template goes into the wrapper, the text is
            // upper-cased with the device's default locale, then the filled attribution takes its
            // placeholder.
            formattedQuote = context.resources.getString(R.string.html_story_highline_quote_wrapper)

            val htmlQuoteBody = context.resources.getString(R.string.html_story_highline_quote_text)
            formattedQuote = formattedQuote.replace("<!-- %highline_quote% -->", htmlQuoteBody)

            formattedQuote = formattedQuote.replace("%highline_quote_text%"
                    , (quotes.text ?: "").toUpperCase(Locale.getDefault()))

            val htmlQuoteAttribution = context.resources.getString(R.string.html_story_highline_quote_attribution)
            val htmlQuoteAttributionFilled = fillQuoteAttribution(quotes.author, htmlQuoteAttribution)

            formattedQuote = formattedQuote
                    .replace("<!-- %highline_quote_attribution% -->", htmlQuoteAttributionFilled)
        }

        return formattedQuote
    }

    /**
     * A null or empty author gives "", which drops the attribution line.
     */
    private fun fillQuoteAttribution(author: String?, resourceString: String): String =
            if (author != null && author.length >= 1) {
                resourceString.replace("%highline_quote_attribution%", author)
            } else {
                ""
            }

    /**
     * Replaces each %highline_number% marker for a set's id. The raw string lets hidden="1" be
     * written without escapes.
     */
    private fun addHighlineNumberSets(content: String, numberSets: List<HighlineNumberSets?>?, context: Context): String {
        var currentContent = content
        if (numberSets != null && numberSets.isNotEmpty()) {
            numberSets.forEach { sets ->
                val htmlNumberSets = formatNumberSets(sets, context)
                currentContent = currentContent
                        .replace("""<!-- %highline_number:${sets?.id}; hidden="1"% -->""", htmlNumberSets)
            }
        }

        return currentContent
    }

    /**
     * Each entry is formatted with the single-number template. If every entry formats to "" (or
     * the set is null or empty), the result is "", and the set wrapper is not applied.
     */
    private fun formatNumberSets(set: HighlineNumberSets?, context: Context): String {
        val builder = StringBuilder()

        if (set != null && !set.set.isEmpty()) {
            set.set.forEach {
                val numberSet = context.resources.getString(R.string.html_story_highline_number)
                builder.append(formatNumberSet(it, numberSet))
            }
        }

        var htmlSet = builder.toString()
        if (htmlSet.isNotEmpty()) {
            htmlSet = context.resources.getString(R.string.html_story_highline_number_set)
                    .replace("%highline_number_set%", htmlSet)
        }

        return htmlSet
    }

    /**
     * An entry counts only with a non-empty desc and a non-blank value; otherwise it adds nothing.
     */
    private fun formatNumberSet(set: Set?, resStringSet: String): String {
        var htmlFormatting = ""
        if (set != null && !set.desc.isNullOrEmpty() && !set.value.isNullOrBlank()) {
            htmlFormatting = resStringSet.replace("%highline_number_value%", set.value.orEmpty())
            htmlFormatting = htmlFormatting.replace("%highline_number_desc%", set.desc.orEmpty())
        }

        return htmlFormatting
    }

    /**
     * Matches markers such as %asset:42; alt="photo"% and takes the id between ":" and ";". A
     * missing item, a duplicate id, or a mugshot is skipped, and its marker stays as an HTML
     * comment.
     */
    private fun addInlineImages(content: String, currentNews: News, context: Context): String {
        var contentTemp = content
        Regex("%asset:([0-9]+); alt=\"([^\"])*\"%").findAll(contentTemp).forEach {
            val currentImageAsset = currentNews.inlineItems
                    ?.singleOrNull { item -> item.id == it.value.substringBefore(';').substringAfter(':') }

            if (currentImageAsset == null || currentImageAsset.isMugshot) return@forEach
            // The pattern needs the comment to sit directly inside "<p>" and "</p>" with no
            // whitespace. Any alt text not containing a quote matches.
            val imageRegex = "<p><!-- %asset:%inline_image_id%; alt=\"([^\"])*\"% --></p>"
                    .replace("%inline_image_id%", currentImageAsset.id.orEmpty())
            var htmlImage = context.resources.getString(R.string.html_story_inline_image)

            htmlImage = htmlImage
                    .replace("%inline_image_url%", currentImageAsset.url)
                    .replace("%inline_image_caption%", currentImageAsset.caption)

            htmlImage = applyImageCredits(currentImageAsset, htmlImage)

            // Unlike videos, images fill the credit placeholder. "$" is escaped last for the same
            // regex-replacement reason as the video template.
            htmlImage = htmlImage
                    .replace("%inline_image_photographer%", currentImageAsset.photographer.orEmpty())
                    .replace("%inline_image_credit%", currentImageAsset.credit.orEmpty())
                    .replace("$", "\\$")

            // If the regex replace throws, this image is skipped and earlier replacements are
            // kept.
            contentTemp = Try {
                contentTemp.replace(Regex(imageRegex), htmlImage)
            }.getOrElse { contentTemp }
        }

        return contentTemp
    }

    private fun getByLineFromAuthorNode(currentNewsAuthor: Author?, byText: String, andText: String): () -> String = {
        var byLine = ""
        if (currentNewsAuthor != null) {
            // byText is removed from each name, ignoring case, before prefixing. Example: names
            // ["Ann", "Bob"], byText "By", andText "and" gives "By Ann and Bob". Blank names are
            // appended as they are, with no connector.
            val names = currentNewsAuthor.names?.filterNotNull()
            if (names != null && names.isNotEmpty()) {
                names.forEachIndexed { index, s ->
                    val currentName = s.replace(byText, "", true)
                    byLine += when (index) {
                        0 -> if (currentName.isNotBlank()) "$byText $currentName" else currentName
                        else -> if (currentName.isNotBlank()) " $andText $currentName" else currentName
                    }
                }
            }
            // Emails follow the names. The first gets " | " only if there are names and the email
            // is not blank, and later ones are joined with andText. Example: adding ["a@x"] gives
            // "By Ann and Bob | a@x".
            currentNewsAuthor.emails?.filterNotNull()?.let {
                if (it.isNotEmpty()) {
                    it.forEachIndexed { index, email ->
                        byLine += when (index) {
                            0 -> if (names != null && names.isNotEmpty() && email.isNotBlank()) " | $email" else email
                            else -> if (email.isNotBlank()) " $andText $email" else email
                        }

                    }
                }
            }
        }
        byLine
    }

    /**
     * Writers with both name and email blank are dropped first. Names are then joined, followed by
     * emails. Example: [(Ann, a@x), (blank, b@x)] gives "By Ann | a@x and b@x"; with no named
     * writer the first email has no pipe.
     */
    private fun getByLineFromWriters(currentNews: News, byText: String, andText: String): () -> String = {
        val currentWriters = currentNews.writers.filter { it.name.isNotBlank() || it.email.isNotBlank() }
        var combinedAuthors = ""
        if (currentWriters.isNotEmpty()) {
            val writersName = currentWriters.filter { it.name.isNotBlank() }
            if (writersName.isNotEmpty()) {
                writersName.forEachIndexed { index, writer ->
                    combinedAuthors += if (index == 0) {
                        "$byText ${writer.name.replace(byText, "", true)}"
                    } else {
                        " $andText ${writer.name.replace(byText, "", true)}"
                    }
                }
            }
            val writersEmail = currentWriters.filter { it.email.isNotBlank() }
            if (writersEmail.isNotEmpty()) {
                writersEmail.forEachIndexed { index, writer ->
                    combinedAuthors += if (index == 0) {
                        if (writersName.isNotEmpty()) " | ${writer.email}" else writer.email
                    } else {
                        " $andText ${writer.email}"
                    }
                }
            }
        }

        combinedAuthors
    }

    private fun loadLeadImage(
            thumbnailUrl: String,
            imageView: ImageView,
            blurred: Boolean,
            disableLeadAssetProgressBar: () -> Unit,
            transformLeadImageView: (Int, Int) -> Unit
    ) {
        // The blurred copy only loads. The progress and transform callbacks are passed only on the
        // sharp path.
        if (blurred) {
            ImageProvider.loadBlurred(
                ImageRequest(thumbnailUrl, imageView)
            )
        } else {
            ImageProvider.materialize(
                ImageRequest(thumbnailUrl, imageView),
                disableLeadAssetProgressBar,
                transformLeadImageView
            )
        }
    }

    private fun handleInlineVideoClick(url: String,
                                       currentNews: News,
                                       ads: Ads,
                                       context: Context,
                                       newsService: NewsService,
                                       currentActivity: Activity) {

        val videoId = currentNews.inlineItems
            ?.singleOrNull {
                it.id == url.substringBefore("-videoIngest").substringAfter("localhost/")
            }?.href.orEmpty()

        // Nothing is subscribed if fetchSources returns null. Only the first returned item is
        // used, and its first source uri may be null.
        newsService
            .fetchSources(videoId)
            ?.subscribe(
                { list ->
                    val videoUrl = list
                        .firstOrNull()
                        ?.sources
                        ?.firstOrNull()?.uri
                    val photographer = list.firstOrNull()?.photographer.orEmpty()
                    val title = list.firstOrNull()?.title.orEmpty()
                    val brightCoveId = list.firstOrNull()?.brightcoveId.orEmpty()
                    val sectionName = currentNews.sectionName
                    val publication = list.firstOrNull()?.publication.orEmpty()
                    val newsId = currentNews.id.orEmpty()
                    // The brightcove id is passed as both brightcoveId and videoId. An empty list
                    // still starts the player, with empty fields and a null uri.
                    context.startActivity(
                            VideoPlayerActivity.createIntent(
                                context = context,
                                ads = ads,
                                videographer = photographer,
                                brightcoveUri = videoUrl,
                                brightcoveId = brightCoveId,
                                videoTitle = title,
                                videoId = brightCoveId,
                                sectionName = sectionName,
                                publicationKey = publication,
                                storyId = newsId)
                            )

                    Apptentive.engage(currentActivity, "play_video")
                },
                {
                    // Only an error signal from the source fetch reaches this callback; the player
                    // is not opened.
                    LogEntriesService.instance.logError(
                            this@StoryDetailBaseUI.getLogTag(),
                            "Empty Data Found.",
                            "Inline video sources was empty or null")
                })
    }
}
