/*
 * Opens another app by package name when the flag is set. If the package gives no launch intent,
 * it opens that app's Play Store page instead, trying the store app first and then any handler of
 * the https link. Only Activity contexts are handled.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import arrow.core.toOption
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OpenOtherApp

object OpenOtherAppHandler {

    fun <V : BaseViewModel> handleShouldOpenOtherApp(
        shouldOpenOtherApp: Boolean,
        openOtherApp: OpenOtherApp,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldOpenOtherApp) {
            context.mapLeft { activity ->
                val packageManager = activity.packageManager
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry; toOption turns that null into None, which chooses the store
                // page.
                val packageManagerIntent = packageManager.getLaunchIntentForPackage(openOtherApp.packageName).toOption()
                val intent = when (packageManagerIntent) {
                    is None -> Intent(Intent.ACTION_VIEW).also { intent ->
                        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${openOtherApp.packageName}")
                        // Pins the intent to the Play Store app; if that app is absent
                        // the pin is dropped and the link opens in another handler.
                        intent.`package` = "com.android.vending"
                    }
                    is Some -> packageManagerIntent.t
                }
                // The catch also covers a launch intent that has no package set, since clearing it
                // changes nothing. A second ActivityNotFoundException is not caught and reaches
                // the caller.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    intent.`package` = null
                    activity.startActivity(intent)
                }
            }
        }
    }
}
