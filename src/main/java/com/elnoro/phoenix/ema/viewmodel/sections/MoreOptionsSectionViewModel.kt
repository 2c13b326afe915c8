/*
 * Drives the more-options screen. loadMoreOptions fetches the option items, and observeEEdition
 * decides how to open the print edition. Both publish their outcome as a SectionAction on one
 * LiveData, which the view reads through stateLiveData. The e-edition path zips the first url
 * result with the first feature-flag pair, then opens the in-app url, opens the returned url with
 * the visitor id appended after saving its jwt, or resets. Every subscription joins one
 * CompositeDisposable, which onCleared disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Try
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.openurl.OpenUrl
import com.elnoro.phoenix.ema.services.openurl.OpenUrlProvider
import com.elnoro.phoenix.ema.services.openurl.ShouldOpenSignIn
import com.elnoro.phoenix.ema.services.openurl.UrlResult
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class MoreOptionsSectionViewModel(
    sectionService: ConfigService,
    private val eEditionService: OpenUrlProvider,
    private val omnitureService: OmnitureService,
    application: Application
) :
    SectionViewModel<MoreOptionsSectionState>(application, sectionService) {

    private val disposables = CompositeDisposable()
    private val moreOptionsState = MoreOptionsSectionState()
    private val mutableState = MutableLiveData<SectionAction>()
    override val state: MoreOptionsSectionState
        get() = moreOptionsState

    val stateLiveData: LiveData<SectionAction> = mutableState

    override fun onCleared() {
        // Disposing first stops pending zip or options callbacks from posting to a cleared view
        // model.
        disposables.dispose()
        super.onCleared()
    }

    fun observeEEdition() {
        val jwt = AndroidCommons.getJwtToken(getApplication())
        // Each source contributes only its first value; if either completes empty, firstOrError
        // fails the zip and the error branch runs.
        disposables.add(
            Single.zip(
                eEditionService.openUrl(jwt).firstOrError(),
                sectionService.getFeatureFlag().firstOrError(),
                EEditionOptionsCombiner
            )
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe(
                    { (first, second) ->
                        if (second.second) {
                            // The flag pair is (in-app url, open in app); when that flag is true,
                            // the url result is ignored and the in-app url opens.
                            navigateToEEdition(openInApp = second.second, inAppUrl = second.first)
                        } else {
                            // With the flag off, an OpenUrl is passed on with openInApp false, so
                            // it opens only if its url is not blank; ShouldOpenSignIn posts
                            // ResetAction.
                            when (first) {
                                is OpenUrl -> navigateToEEdition(
                                    first.url,
                                    first.jwt,
                                    second.second,
                                    second.first
                                )
                                is ShouldOpenSignIn -> resetState()
                            }
                        }
                    },
                    {
                        mutableState.value = HandleEEditionError(it)
                    }
                )
        )
    }

    /**
     * Errors are wrapped as Try.Failure rather than thrown, so the view gets an UpdateItems to
     * render either way.
     */
    fun loadMoreOptions() {
        disposables.add(
            sectionService.getMoreOptions().subscribe(
                { moreOptions ->
                    mutableState.postValue(UpdateItems(Try.Success(moreOptions)))
                },
                { ex -> mutableState.postValue(UpdateItems(Try.Failure(ex))) }
            )
        )
    }

    // Pairs the e-edition result with the (in-app url, open in app) options
    private object EEditionOptionsCombiner :
        BiFunction<UrlResult, Pair<String, Boolean>, Pair<UrlResult, Pair<String, Boolean>>> {
        /**
         * Only tuples the two values so the subscriber can destructure them as (first, second).
         */
        override fun apply(eEdition: UrlResult, eEditionOptions: Pair<String, Boolean>) =
            eEdition to eEditionOptions
    }

    private fun navigateToEEdition(
        url: String = "",
        jwt: String = "",
        openInApp: Boolean? = null,
        inAppUrl: String = ""
    ) {
        // The engagement event fires on every call, even when nothing is posted, e.g. flag off
        // with an OpenUrl whose url is blank.
        Apptentive.engage(getApplication(), "view_print_edition")
        if (openInApp == true) {
            mutableState.postValue(OpenUrlInApp(inAppUrl))
        } else if (url.isNotBlank()) {
            AndroidCommons.saveEeditionJwtToken(getApplication(), jwt)
            val urlWithVisitor = AnalyticsUtils.appendVisitorId(url)
            mutableState.postValue(OpenUrlInApp(urlWithVisitor))
        }
    }

    private fun resetState() {
        mutableState.value = ResetAction
    }

    fun trackAction(
        context: Context,
        appSection: String,
        appPageName: String,
        appPageLevel: OmnitureService.PageLevel,
        actionName: String,
        userAction: String,
        params: HashMap<String, String>
    ) {
        omnitureService.trackAction(
            context,
            appSection,
            appPageName,
            appPageLevel,
            actionName,
            userAction,
            params
        )
    }
}
