/*
 * Opens the Apptentive message center for a ContactSupport state, asking Apptentive asynchronously
 * first. It acts only on a Fragment, since Either.map skips an Activity context.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.ContactSupport

/**
 * Open Apptentive message center.
 */
object OpenMessageCenterHandler : ViewHandler<ContactSupport> {
    override fun <V : BaseViewModel> ContactSupport.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            Apptentive.canShowMessageCenter(object : Apptentive.BooleanCallback {
                // The reply comes back later through this callback, so the fragment may have
                // detached by then.
                override fun onFinish(canShow: Boolean) {
                    // canShow is not consulted, so this runs on both a true and a false answer;
                    // requireActivity throws if the fragment is detached.
                    Apptentive.showMessageCenter(fragment.requireActivity())
                }
            })
        }
    }
}
