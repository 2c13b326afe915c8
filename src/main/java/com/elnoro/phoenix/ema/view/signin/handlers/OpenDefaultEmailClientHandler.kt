/*
 * Opens the device's mail app, addressed to the email in the account-lookup form, when a screen
 * hosted by a Fragment signals it. Then it tells the view model that the request was handled.
 * handleOpenDefaultEmailClient keeps the form data only while the flag is true and passes it to
 * openMailApp. openMailApp builds and starts a mailto intent, then clears the pending state on a
 * SignInViewModel or an AccountLookupViewModel.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupFormData
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel

object OpenDefaultEmailClientHandler {

    fun <V : BaseViewModel> handleOpenDefaultEmailClient(
        shouldOpenEmailClient: Option<Boolean>,
        accountLookupFormData: Option<AccountLookupFormData>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the Fragment side of the Either acts: with an Activity host, absent form data, or a
        // flag that is absent or false, nothing happens.
        context.map { fragment ->
            fragment.apply {
                accountLookupFormData.filter { shouldOpenEmailClient.getOrElse { false } }
                    .map { openMailApp(this, it, viewModel) }
            }
        }
    }

    private fun <V : BaseViewModel> openMailApp(fragment: Fragment, accountLookupFormData: AccountLookupFormData, viewModel: V) {
        val email = accountLookupFormData.email
        if (email is Some) {
            accountLookupFormData.email.map { address ->
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(String.format("mailto:%1\$s", address))
                }

                try {
                    fragment.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(fragment.getLogTag(), "No app available to send email", e)
                }

                // View models of any other type are left unchanged.
                when (viewModel) {
                    is SignInViewModel -> viewModel.clearEmailError()
                    is AccountLookupViewModel -> viewModel.dismissEmailClient()
                }
            }
        } else if (email == None) {
            Log.e(fragment.getLogTag(), "Customer support email shouldn't be null")
        }
    }
}
