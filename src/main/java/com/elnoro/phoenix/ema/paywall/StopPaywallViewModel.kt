/*
 * Handles the two buttons of a stop paywall. Each click logs an Omniture action under the
 * "Paywall" section, using texts taken from the PaywallType. It then emits a navigation event
 * paired with the handler that should process it. updateNewsInfo supplies the story payload. Until
 * it is called, clicks use a default NewsAnalyticsPayload for both the story id param and the
 * subscribe event.
 */
package com.elnoro.phoenix.ema.paywall

import android.app.Application
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.paywall.handlers.OpenSignInPageHandler
import com.elnoro.phoenix.ema.view.paywall.handlers.OpenSubscribePageHandler
import org.koin.core.KoinComponent

class StopPaywallViewModel(
    application: Application,
    private val omnitureService: OmnitureService,
    private val type: PaywallType
) : BaseViewModel(application), KoinComponent {

    /**
     * Each value pairs the event with its handler. OpenSignInPageHandler is constructed on every
     * click, while OpenSubscribePageHandler is referenced as a single object.
     */
    private val _navigationEvents = SingleLiveEvent<Pair<PaywallEvent, ViewHandler<*>>>()
    val navigationEvents: LiveData<Pair<PaywallEvent, ViewHandler<*>>> get() = _navigationEvents

    /**
     * Read at click time, so updateNewsInfo must run before a click for the right story id to be
     * sent.
     */
    private var newsInfo: NewsAnalyticsPayload = NewsAnalyticsPayload()

    fun onSignInClicked() {
        val params = hashMapOf("apppaywallstoryid" to newsInfo.storyId)

        // Example for StandardPaywall: the title is "Paywall: Stop", the actionName is
        // "apppaywallstop" and the userAction is "Paywall: Sign In".
        omnitureService.trackAction(
           getApplication<Application>(),
            "Paywall",
                type.pageName,
                actionName = type.trackingId,
                userAction = type.signInPageName,
                params = params
        )

        _navigationEvents.value = OpenSignInPage to OpenSignInPageHandler()
    }

    fun onSubscribeClicked() {
        val params = hashMapOf("apppaywallstoryid" to newsInfo.storyId)

        omnitureService.trackAction(
            getApplication<Application>(),
            "Paywall",
                type.pageName,
                actionName = type.trackingId,
                userAction = type.subscribePageName,
                params = params
        )

        // The current payload is captured in the event, so a later updateNewsInfo call does not
        // change an event already emitted.
        _navigationEvents.value = OpenSubscribePage(newsInfo) to OpenSubscribePageHandler
    }

    fun updateNewsInfo(newsInfo: NewsAnalyticsPayload) {
        this.newsInfo = newsInfo
    }

    /**
     * Each variant fixes the tracking id and the page labels. Both buttons share trackingId and
     * pageName and differ only in userAction.
     */
    sealed class PaywallType {
        abstract val trackingId: String
        abstract val pageName: String
        abstract val signInPageName: String
        abstract val subscribePageName: String

        object SubscriberOnlyPaywall : PaywallType() {
            override val trackingId = "appsubscriberonlypaywallstop"
            override val pageName = "Subscriber Only Paywall: Stop"
            override val signInPageName = "Subscriber Only Paywall: Sign In"
            override val subscribePageName = "Subscriber Only Paywall: Subscribe"
        }

        object StandardPaywall : PaywallType() {
            override val trackingId = "apppaywallstop"
            override val pageName = "Paywall: Stop"
            override val signInPageName = "Paywall: Sign In"
            override val subscribePageName = "Paywall: Subscribe"
        }
    }
}
