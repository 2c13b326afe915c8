/*
 * Opens the system notification settings for this app on a SignOutConfirmation state, building a
 * different intent for each API range and starting it for a result from the fragment. Either.map
 * runs only on the Right side, so only a Fragment reaches openNotificationSettings.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SignOutConfirmation

/**
 * Open the system settings menu while redirecting user to application managment
 */
object OpenSystemSettingsHandler : ViewHandler<SignOutConfirmation> {
    override fun <V : BaseViewModel> SignOutConfirmation.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment -> openNotificationSettings(fragment) }
    }

    @TargetApi(26)
    @Suppress("DEPRECATION")
    private fun openNotificationSettings(fragment: Fragment) {
        val intent = Intent()
        val context = fragment.requireContext()
        // Branches are checked top-down, so each lower one only sees older versions: on SDK 23,
        // the first check (23 > 25) fails and the LOLLIPOP check (23 >= 21) matches.
        when {
            // Android 8 and later
            Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }

            // Android 5-7 (API 21-25)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                // Settings.EXTRA_APP_PACKAGE exists only from API 26, so this range passes the
                // package and uid under plain string keys.
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo?.uid)
            }

            // All lower
            else -> {
                // Below API 21, it falls back to the app details screen, addressed by a package:
                // URI rather than by extras.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            }
        }
        // Launch Notification Settings
        fragment.startActivityForResult(intent, 100)
    }
}
