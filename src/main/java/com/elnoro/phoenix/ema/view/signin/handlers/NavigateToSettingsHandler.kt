/*
 * Returns the signed-in user to the calling activity and closes it. handleNavigateToSettings acts
 * only for the Activity side of the context and only when the pair is present. returnUserResult
 * then continues only when the pair's first option is Some(true). It packs the user's name and
 * digital-access fields into an Intent, sets it as a RESULT_OK result and finishes the activity.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.signin.User

object NavigateToSettingsHandler {

    fun <V : BaseViewModel> handleNavigateToSettings(
        pair: Option<Pair<Option<Boolean>, Option<User>>>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // mapLeft runs only for the Activity case, so Fragment contexts are ignored, as is
        // viewModel.
        context.mapLeft { activity ->
            pair.map {
                returnUserResult(activity, it)
                activity
            }
        }
    }

    private fun returnUserResult(
        activity: Activity,
        pair: Pair<Option<Boolean>, Option<User>>
    ) = pair.first.map { shouldReturn ->
        if (shouldReturn) {
            // A Some(true) flag with no user throws IllegalStateException through error, so the
            // flag and the user must arrive together.
            when (val newUser = pair.second) {
                is None -> error("User must not be empty")
                is Some -> {
                    val user = newUser.t
                    activity.setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra("key_user_name", user.fullName)
                            // A None digital-access value is sent as an empty string, so all three
                            // extras are always present.
                            putExtra(
                                "key_digital_access_name",
                                user.digitalAccessName.getOrElse { "" }
                            )
                            putExtra(
                                "key_digital_access_expiration",
                                user.digitalAccessExpiration.getOrElse { "" }
                            )
                        }
                    )
                    // The result is set before finish so the caller receives it once this activity
                    // closes.
                    activity.finish()
                }
            }
        }
    }
}
