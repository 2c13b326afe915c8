/*
 * Opens a URL in a custom tab for an OpenUrlInBrowser state, using that state's externalLink and
 * title. As with the other handlers, Either.map means only a Fragment context acts.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.inappbrowser.CustomTabsLauncher
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.OpenUrlInBrowser

/**
 * Open a URL in the in-app browser.
 */
object OpenUrlInBrowserHandler : ViewHandler<OpenUrlInBrowser> {
    override fun <V : BaseViewModel> OpenUrlInBrowser.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // externalLink and title are read from the OpenUrlInBrowser receiver; requireContext
        // throws if the fragment is detached.
        context.map { fragment ->
            CustomTabsLauncher.launchUrl(
                externalLink,
                fragment.requireContext(),
                title
            )
        }
    }
}
