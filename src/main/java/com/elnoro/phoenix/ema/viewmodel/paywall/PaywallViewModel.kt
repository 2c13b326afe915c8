/*
 * Turns paywall create-account and sign-in clicks into Omniture analytics events and one-shot
 * navigation actions. Each click tracks an action tagged with the current story id, then publishes
 * the action with its view handler, which views read through getActions.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

import android.app.Application
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers.OpenCreateAccountHandler
import com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers.OpenSignInHandler
import com.elnoro.phoenix.ema.base.BaseViewModel
import org.koin.core.KoinComponent

class PaywallViewModel(application: Application,
                       private val omnitureService: OmnitureService)
    : BaseViewModel(application), KoinComponent {

    /**
     * Backing stream that getActions exposes read-only as LiveData.
     */
    private val actions = SingleLiveEvent<Pair<PaywallAction, ViewHandler<*>>>()
    /**
     * Empty until setStoryId is called; trackAction sends whatever value is current, so clicks
     * made before that report an empty story id.
     */
    private var storyId = ""

    fun trackAction(userAction: String) {
        // Every action tracked from this screen carries the story id under the apppaywallstoryid
        // key.
        val contextData = hashMapOf("apppaywallstoryid" to storyId)
        omnitureService.trackAction(
                context = getApplication(),
                appSection = "Paywall",
                appPageName = "Paywall: Create Account Stop",
                actionName = "apppaywallcreateaccount",
                userAction = userAction,
                params = contextData
        )
    }

    fun getActions(): LiveData<Pair<PaywallAction, ViewHandler<*>>> {
        return actions
    }

    fun onCreateAccountClicked() {
        trackAction("Paywall: Create Account")
        actions.setValue(CreateAccountAction to OpenCreateAccountHandler)
    }

    fun onSignInClicked() {
        trackAction("Paywall: Sign In")
        actions.setValue(SignInAction to OpenSignInHandler)
    }

    fun setStoryId(storyId: String) {
        this.storyId = storyId
    }
}
