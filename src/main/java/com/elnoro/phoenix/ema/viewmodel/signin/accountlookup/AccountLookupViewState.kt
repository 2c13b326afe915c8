/*
 * Holds the account lookup screen's state; each field starts as None, so an unset value differs
 * from Some(false).
 */
package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import arrow.core.None
import arrow.core.Option

data class AccountLookupViewState(
    val shouldBeClosed: Option<Boolean> = None,
    val shouldOpenEmailClient: Option<Boolean> = None,
    val accountLookupFormData: Option<AccountLookupFormData> = None
)
