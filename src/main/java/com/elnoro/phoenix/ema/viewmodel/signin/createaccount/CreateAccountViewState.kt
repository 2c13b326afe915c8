/*
 * Holds the create-account screen's state; plain fields default to empty, false or null, while
 * Option flags start as None, distinct from false.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent

data class CreateAccountViewState(
    val marketName: String = "",
    val marketUrl: String = "",
    val agreementsChecked: Boolean = false,
    val urls: List<Pair<String, String>> = listOf(),
    val dialogContent: AlertDialogContent? = null,
    val shouldOpenSettings: Option<Boolean> = None,
    val isLoading: Option<Boolean> = None,
    val shouldShowGoogleSignInDialog: Option<Boolean> = None,
    val shouldShowSignInView: Option<Boolean> = None
)
