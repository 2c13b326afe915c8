/*
 * Drives a home screen of section pages and publishes every navigation and UI event through one
 * LiveData of HomeEvent, with error dialogs on a separate LiveData. At construction it copies the
 * application-wide sections. On the first onLaunch it zips the "More Options" config with a
 * feature-flag pair into a cached CreateView, which later launches re-post. E-edition flows fetch
 * a URL result and either open a URL, ask for sign-in, or show a dialog whose request code later
 * routes onPaywallContact and onPaywallDismiss. Rx subscriptions collect in one
 * CompositeDisposable, disposed in onCleared, and onResume/onPause must be paired to balance the
 * time-tick receiver.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import arrow.core.getOrElse
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.openurl.OpenUrl
import com.elnoro.phoenix.ema.services.openurl.OpenUrlProvider
import com.elnoro.phoenix.ema.services.openurl.ShouldOpenSignIn
import com.elnoro.phoenix.ema.services.openurl.UrlResult
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.AppNav
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.PageLevel
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.PageViewTracker
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isViewModelLandscape
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.util.ui.ViewPagerAction
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.util.HashMap

class HomeViewModel(
    private val sectionService: ConfigService,
    private val newsService: NewsService,
    private val omnitureService: OmnitureService,
    private val eEditionService: OpenUrlProvider,
    application: Application
) : BaseViewModel(application) {

    /**
     * Most events use postValue, which keeps only the latest value if several posts land before
     * the main thread delivers them. A few paths use setValue, so the order between the two kinds
     * is not guaranteed.
     */
    private val _viewState = MutableLiveData<HomeEvent>()
    val viewState: LiveData<HomeEvent>
        get() = _viewState

    /**
     * Holds every subscription made below so that onCleared can cancel any request still running.
     */
    private val disposables = CompositeDisposable()
    /**
     * Filled only when AndroidCommons.hasSections() is true; with no sections it stays empty while
     * the view leaves on NoSectionsEvent.
     */
    var sectionList: MutableList<Section> = mutableListOf()
    private val _alertDialog = MutableLiveData<AlertDialogContent>()
    /**
     * This exposes the same MutableLiveData instance. It carries dialogs built by
     * showInvalidEntitlementDialog and showAuthFailedDialog.
     */
    val alertDialog = _alertDialog
    /**
     * These two codes are put into AlertDialogContent as requestCode and come back through
     * onPaywallContact/onPaywallDismiss. Any other code falls through both `when` blocks and does
     * nothing.
     */
    private val noAccessCode = 1
    private val authFailedCode = 2
    /**
     * This is the page index handed to CreateView. It is 0 unless applySectionOptions moves "More
     * Options" to the front, which sets it to 1.
     */
    private var sectionIndex = 0
    var currentSectionName: String = String.getEmptyString()
    var isOpenedFromStoryUrl = false
    private var pendingDisposable: Disposable? = null
    /**
     * Non-null only between registerTimeTickReceiver and unregisterTimeTickReceiver.
     */
    private var timeTickReceiver: BroadcastReceiver? = null
    private var firstLaunch = false
    /**
     * Cached after the first successful applySectionOptions, so later onLaunch calls skip the
     * config requests.
     */
    private var sectionState: CreateView? = null
    /**
     * A two-state latch shared by onSectionNavigated and onSectionSwiped. After one pager callback
     * is tracked, the next callback of either kind only resets the latch.
     */
    private var pagerAction: ViewPagerAction = ViewPagerAction.RESET

    init {
        if (AndroidCommons.hasSections()) {
            sectionList = PhoenixApplication.sections.values.toMutableList()
        } else {
            // This is posted before any observer can attach. LiveData keeps it as the current
            // value, so a view observing later still receives it unless a later post replaces it.
            _viewState.postValue(NoSectionsEvent)
        }
    }

    fun showLoading() {
        _viewState.postValue(ShowLoadingEvent)
    }

    fun onLaunch() {
        // firstLaunch is set only in landscape and never reset here; it reaches the view through
        // the next CreateView.
        if (isViewModelLandscape()) {
            firstLaunch = true
        }
        // A cached CreateView means the sections were already laid out, so only the view is
        // re-tracked; loadMoreOptions runs only while no state has been built.
        if (sectionState != null) {
            _viewState.postValue(sectionState)
            // getOrNull makes an index past the end of the list, such as an empty list, track an
            // empty section name instead of throwing.
            trackSectionView(sectionList.getOrNull(sectionIndex)?.name ?: "", AppNav.NAVIGATION)
        } else {
            loadMoreOptions()
        }
        // Fires on every onLaunch, including relaunches served from the cached state.
        Apptentive.engage(this.getApplication(), "app_launch")
    }

    fun openEEdition() {
        // The JWT read from AndroidCommons is sent with the request. Errors go to handleError,
        // which may raise an entitlement or auth dialog.
        val disposable = eEditionService.openUrl(AndroidCommons.getJwtToken(getApplication()))
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ eEdition ->
                when (eEdition) {
                    is OpenUrl -> openPrintEdition(eEdition.url, eEdition.jwt)
                    is ShouldOpenSignIn -> postSectionsState()
                }

            }, { handleError(it) })
        disposables.add(disposable)
    }

    fun openDefaultSection() {
        // A null or blank currentSectionId is dropped by openMoreStories, so no event is posted.
        openMoreStories(PhoenixApplication.currentSectionId, AppNav.NAVIGATION)
    }

    fun openSettings() {
        omnitureService.trackState(
            stateName = "sectfront",
            context = getApplication(),
            appSection = "Settings",
            appPageName = "Settings",
            appPageLevel = PageLevel.Section,
            actionName = "appsettings",
            params = hashMapOf(
                "appnav" to "Navigation"
            )
        )
        _viewState.postValue(OpenSettings)
    }

    fun onPause() {
        unregisterTimeTickReceiver()
    }

    fun onResume() {
        registerTimeTickReceiver()
    }

    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        // Option.map runs only for Some. A None sends nothing to Adobe Campaign.
        pushIdentifiers.map {
            NeolaneUtils.notifyAdobeCampaignOpening(it)
        }
    }

    override fun onCleared() {
        super.onCleared()
        pendingDisposable?.dispose()
        disposables.dispose()
    }

    fun trackSectionView(appSection: String, appNav: AppNav) {
        // The raw name becomes the page name and picks the page level, while the normalized form
        // is sent as the section.
        val normalizeSectionName = AnalyticsUtils.normalizeSectionName(appSection)

        omnitureService.trackState(
            stateName = "sectfront",
            context = getApplication(),
            appSection = normalizeSectionName,
            appPageName = appSection,
            appPageLevel = AndroidCommons.getPageLevel(appSection),
            params = hashMapOf(
                "stateName" to "sectfront",
                "appnav" to appNav.toString()
            )
        )
    }

    fun setLoadingVisible(visible: Boolean) {
        _viewState.postValue(ShowLoader(visible))
    }

    fun openEEditionUrl(
        eEditionUrl: String,
        sectionName: CharSequence?,
        pageLevel: PageLevel
    ) {
        // firstOrError takes only the first emission of each source. An empty or failing source
        // fails the whole zip, which then goes to handleError. The eEdition request is made even
        // when the flag makes its result unused.
        val disposable = Single.zip(
            eEditionService.openUrl(AndroidCommons.getJwtToken(getApplication())).firstOrError(),
            sectionService.getFeatureFlag().firstOrError(),
            EEditionOptionsCombiner
        )
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ urls ->
                val newUrl = urls.second.second
                if (newUrl) {
                    trackSection("", sectionName, pageLevel, "", urls.second.second, urls.second.first)
                } else {
                    when (urls.first) {
                        is OpenUrl -> trackSection((urls.first as OpenUrl).url, sectionName, pageLevel, (urls.first as OpenUrl).jwt, urls.second.second, urls.second.first)
                        is ShouldOpenSignIn -> postSectionsState()
                    }
                }
            }, { handleError(it) })
        disposables.add(disposable)
    }

    private fun trackSection(
        url: String,
        sectionName: CharSequence?,
        pageLevel: PageLevel,
        jwt: String,
        openInApp: Boolean?,
        inAppUrl: String
    ) {
        // Opening comes first and the analytics action is sent after it. The action is tracked
        // even when openPrintEdition posts nothing, for example when the url is blank and
        // openInApp is false.
        openPrintEdition(url, jwt, openInApp, inAppUrl)

        omnitureService.trackAction(
            context = getApplication(),
            appSection = AnalyticsUtils.normalizeSectionName(sectionName.toString()),
            appPageLevel = pageLevel,
            actionName = "appeedition",
            userAction = "E-Edition Open"
        )
    }

    private fun openPrintEdition(url: String, jwt: String, openInApp: Boolean? = null, inAppUrl: String = "") {
        // The engagement fires even when neither branch below matches and nothing opens.
        Apptentive.engage(getApplication(), "view_print_edition")
        when {
            openInApp == true -> {
                // setValue rather than postValue, so this must run on the main thread; the
                // trampoline observeOn in the callers delivers it there.
                _viewState.value = OpenUrlInApp(inAppUrl)
            }
            url.isNotBlank() -> {
                // The JWT is saved only on the external-URL path; the in-app path leaves the
                // stored token unchanged.
                AndroidCommons.saveEeditionJwtToken(getApplication(), jwt)
                val urlWithId = AnalyticsUtils.appendVisitorId(url)
                _viewState.value = OpenUrlInApp(urlWithId)
            }
        }
    }

    fun openStory(
        currentItem: News,
        section: String? = AnalyticsUtils.normalizeSectionName(currentSectionName),
        appNav: AppNav = AppNav.NAVIGATION,
        contentSource: String
    ) {
        // Only analytics and page-view counting happen here; no view event is posted.
        omnitureService.trackStory(
            context = getApplication(),
            news = currentItem,
            sectionName = section.toString(),
            navigation = appNav.value,
            contentSource = contentSource,
            appDirectConversion = AndroidCommons.getDirectConversion(getApplication())
        )
        PageViewTracker.trackStoryView(currentItem, getApplication())
    }

    fun openMoreStories(section: String?, appNav: AppNav) {
        // Null or blank section ids are ignored, so neither the engagement nor MoveToSection
        // happens.
        if (!section.isNullOrBlank()) {
            Apptentive.engage(getApplication(), "view_more_stories")
            _viewState.postValue(MoveToSection(section, appNav))
        }
    }

    fun shareStory(
        intent: Intent,
        currentSectionTitle: String,
        storyTitle: String,
        pageLevel: PageLevel,
        appName: String,
        params: HashMap<String, String>
    ) {
        omnitureService.trackAction(
            context = getApplication(),
            appSection = AnalyticsUtils.normalizeSectionName(currentSectionTitle),
            appPageName = storyTitle,
            appPageLevel = pageLevel,
            actionName = "appshare",
            userAction = AndroidCommons.getShareLabel(appName),
            params = params
        )
        // The intent is passed through unchanged; the view is expected to start it.
        _viewState.postValue(OpenShare(intent))
    }

    fun loadStoryFromUrl(storyUrl: String) {
        // substringAfter and substringBeforeLast return the whole string when their delimiter is
        // missing. For example, "x/article123.html" gives "123", while a URL without "article"
        // keeps everything before the last ".html".
        val storyId = storyUrl.substringAfter("article").substringBeforeLast(".html")
        disposables.add(
            sectionService.getConfigVersion().take(1).flatMap { configVersion ->
                newsService.fetchNews(storyId, configVersion)
            }
                .observeOn(RxSchedulers.trampoline())
                .subscribe({ news ->
                    isOpenedFromStoryUrl = true
                    // isOpenedFromStoryUrl is already true when called from handleIntentExtras. It
                    // is set again here so direct callers get the same flag. Failures only reach
                    // ErrorLogConsumer and post nothing.
                    _viewState.postValue(OpenDeeplinkNews(news))
                }, ErrorLogConsumer)
        )
    }

    fun onPaywallContact(context: Context, code: Int) {
        when(code) {
            noAccessCode -> {
                trackPaywallSignIn("Paywall: No eEdition Access Customer Service")
                loadCustomerServiceUrl()
            }
            authFailedCode -> {
                trackPaywallSignIn("Paywall: eEdition Auth Failed Customer Service")
                loadCustomerServiceUrl()
            }
        }
    }

    fun loadCustomerServiceUrl() {
        val disposable = eEditionService.customerServiceUrl()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ url ->
                    _viewState.value = OpenUrlInApp(url.orEmpty())
            }, {
                // On failure only a log entry is written; the view receives no event.
                LogEntriesService.instance.logError(this.getLogTag(), "Customer Service Url not found error in eEdition", it.message ?: "")
            })
        disposables.add(disposable)
    }

    private fun trackPaywallSignIn(source: String) {
        // The source text becomes the userAction, which tells the contact and dismiss variants
        // apart for each request code.
        omnitureService.trackAction(context = getApplication(),
            appSection = "Paywall",
            appPageName = "Paywall: Sign In",
            userAction = source
        )
    }

    fun onPaywallDismiss(context: Context, code: Int) {
        // Dismissal is only tracked; nothing is posted to the view.
        when(code) {
            noAccessCode -> {
                trackPaywallSignIn("Paywall: No eEdition Access Dismiss")
            }
            authFailedCode -> {
                trackPaywallSignIn("Paywall: eEdition Auth Failed Dismiss")
            }
        }
    }

    private fun registerTimeTickReceiver() {
        // Each call creates and registers a fresh receiver and overwrites the previous reference.
        // onPause must run before the next onResume so that every registration is released.
        timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // Android sends ACTION_TIME_TICK once a minute, and only to receivers
                    // registered at runtime like this one.
                    Intent.ACTION_TIME_TICK -> {
                        _viewState.postValue(TimeTickEvent)
                    }
                }
            }
        }
        ((getApplication() as PhoenixApplication)).registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }


    private fun unregisterTimeTickReceiver() {
        val receiver = timeTickReceiver
        // The null check and reset make a second call without a register in between do nothing.
        if (receiver != null) {
            ((getApplication() as PhoenixApplication)).unregisterReceiver(receiver)
            timeTickReceiver = null
        }
    }

    fun trackCurrentSection(appNav: AppNav) {
        // Uses whatever currentSectionName holds. It is empty until applySectionOptions or a
        // caller sets it.
        trackSectionView(currentSectionName, appNav)
    }

    fun handleIntentExtras(bundle: Bundle?) {
        bundle?.let {
            // Both extras are checked independently, so one bundle can trigger the section move
            // and the story load together.
            if (bundle.getBoolean("OPEN_FROM_NOTIFICATION", false)) {
                openMoreStories(PhoenixApplication.currentSectionId, AppNav.NAVIGATION)
            }
            // A missing key leaves isOpenedFromStoryUrl unchanged. An empty value explicitly
            // resets it to false.
            bundle.getString("key_story_url")?.let { storyUrl ->
                if (storyUrl.isNotEmpty()) {
                    isOpenedFromStoryUrl = true
                    loadStoryFromUrl(storyUrl)
                } else {
                    isOpenedFromStoryUrl = false
                }
            }
        }
    }

    fun handleError(error: Throwable?) {
        // Only the two MppException types produce dialogs. Every other error, including null, is
        // only logged, with an empty message when none is present.
        when (error) {
            is MppException.NoEEditionEntitlementForUserException -> {
                showInvalidEntitlementDialog()
                LogEntriesService.instance.logError(this.getLogTag(), "Invalid Entitlements for eEdition", error.message ?: "")
            }
            is MppException.ErrorGeneratingJWTException -> {
                showAuthFailedDialog()
                LogEntriesService.instance.logError(this.getLogTag(), "Error Generating JWT for eEdition", error.message ?: "")
            }
            else -> {
                LogEntriesService.instance.logError(this.getLogTag(), "Unknown error in eEdition", error?.message ?: "")
            }
        }
    }

    private fun loadMoreOptions() {
        // Both config sources must emit; firstOrError turns an empty source into an error.
        val disposable = Single.zip(
            sectionService.getMoreOptionsSection().firstOrError(),
            sectionService.getFeatureFlag().firstOrError(),
            SectionOptionsCombiner
        )
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .retry(1)
            .subscribe({ sectionOptions ->
                applySectionOptions(sectionOptions)
            }, {
                LogEntriesService.instance.logError(this.getLogTag(), "Failure to Retrieve Sections.", "Error getting the More Section config ")
            })
        disposables.add(disposable)
    }

    private fun applySectionOptions(sectionOptions: Pair<Option<MoreOptionsSection>, Pair<String, Boolean>>) {
        // A None result acts as a disabled section. Because enabled and isFirst are compared to
        // true, a null value counts as false.
        val moreOptionsSection = sectionOptions.first.getOrElse { MoreOptionsSection(false) }
        // When configured to come first, the "More Options" section is moved to the front of the list
        if (moreOptionsSection.enabled == true && moreOptionsSection.isFirst == true) {
            val moreOptionsSectionCollection = sectionList.find { section -> section.sectionId == "More Options" }
            if (moreOptionsSectionCollection != null) {
                sectionList.remove(moreOptionsSectionCollection)
                // Example: [A, B, More Options] becomes [More Options, A, B], and sectionIndex 1
                // selects A. The list is changed in place, and the same list is then handed to
                // CreateView.
                sectionList.add(0, moreOptionsSectionCollection)
                sectionIndex = 1
            }
        }
        trackSectionView(sectionList.getOrNull(sectionIndex)?.name ?: "", AppNav.LAUNCH)
        currentSectionName = sectionList.getOrNull(sectionIndex)?.name ?: ""
        // The CreateView is cached before it is posted, so onLaunch re-posts this same object.
        sectionState = CreateView(sectionList, sectionIndex, sectionOptions.second.first, firstLaunch)
        _viewState.postValue(sectionState)
    }

    fun onSectionNavigated(sectionName: String) {
        if (pagerAction == ViewPagerAction.RESET) {
            pagerAction = ViewPagerAction.NAVIGATION
            // The event is tracked with AppNav.SWIPE, and the latch moves to NAVIGATION. The next
            // pager callback only resets the latch, so it is not tracked.
            trackSectionView(sectionName, AppNav.SWIPE)
        } else {
            pagerAction = ViewPagerAction.RESET
        }
    }

    fun onSectionSwiped(sectionName: String) {
        if (pagerAction == ViewPagerAction.RESET) {
            pagerAction = ViewPagerAction.SWIPE
            // The mirror case: this is tracked with AppNav.NAVIGATION and sets the latch to SWIPE,
            // so the following callback is not tracked.
            trackSectionView(sectionName, AppNav.NAVIGATION)
        } else {
            pagerAction = ViewPagerAction.RESET
        }
    }

    private fun postSectionsState() {
        _viewState.postValue(OpenSignInEvent)
    }

    private fun showInvalidEntitlementDialog() {
        // The loader is hidden first so it does not stay on screen behind the dialog.
        _viewState.postValue(ShowLoader(false))
        val title = getString(R.string.edition_invalid_entitlement_dialog_title)
        val msg = getString(R.string.edition_invalid_entitlement_dialog_msg)
        val dismiss = getString(R.string.edition_invalid_entitlement_dialog_dismiss)
        val contact = getString(R.string.edition_invalid_entitlement_dialog_contact_customer_support)
        // The contact label is the third argument and the dismiss label the fourth. requestCode
        // ties the dialog's buttons back to the noAccessCode branches.
        _alertDialog.postValue(AlertDialogContent(title, msg, contact, dismiss, requestCode = noAccessCode))
    }

    private fun showAuthFailedDialog() {
        _viewState.postValue(ShowLoader(false))
        val title = getString(R.string.edition_auth_failed_dialog_title)
        val msg = getString(R.string.edition_auth_failed_dialog_msg)
        val dismiss = getString(R.string.edition_auth_failed_dialog_dismiss)
        val contact = getString(R.string.edition_auth_failed_dialog_contact_customer_support)
        // Same layout as the entitlement dialog, but authFailedCode selects the auth-failed
        // tracking labels.
        _alertDialog.postValue(AlertDialogContent(title, msg, contact, dismiss, requestCode = authFailedCode))
    }

    /**
     * Only pairs the two results so that Single.zip can emit both; the pair's first String is
     * passed to CreateView.
     */
    private object SectionOptionsCombiner : BiFunction<Option<MoreOptionsSection>, Pair<String, Boolean>, Pair<Option<MoreOptionsSection>, Pair<String, Boolean>>> {
        override fun apply(
            sectionOptions: Option<MoreOptionsSection>,
            eEditionOptions: Pair<String, Boolean>
        ): Pair<Option<MoreOptionsSection>, Pair<String, Boolean>> {
            return Pair(sectionOptions, eEditionOptions)
        }
    }

    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // Used only by loadStoryFromUrl. It logs to the console logger under a fixed tag
            // rather than getLogTag.
            LogEntriesService.instance.consoleErrorLogger("HomeViewModel", error.message ?: "", error)
        }
    }

    private object EEditionOptionsCombiner : BiFunction<UrlResult, Pair<String, Boolean>, Pair<UrlResult, Pair<String, Boolean>>> {
        override fun apply(eEdition: UrlResult, eEditionOptions: Pair<String, Boolean>): Pair<UrlResult, Pair<String, Boolean>> {
            // Pairs the URL result with the feature-flag pair. openEEditionUrl reads second.second
            // as the in-app switch and second.first as the in-app URL.
            return eEdition to eEditionOptions
        }
    }

}
