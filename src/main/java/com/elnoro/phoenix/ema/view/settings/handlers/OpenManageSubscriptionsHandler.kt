/*
 * When sign-in is required, opens the Google Play subscriptions page so the user can manage the
 * app's subscriptions there.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SignInRequired

/**
 * Open the Google Play subscriptions page, where the user manages the app's subscriptions.
 */
object OpenManageSubscriptionsHandler : ViewHandler<SignInRequired> {
    override fun <V : BaseViewModel> SignInRequired.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Either.map runs only on the Right side, a Fragment. When given an Activity, nothing
        // opens.
        context.map { fragment ->
            fragment.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
            )
        }
    }
}
