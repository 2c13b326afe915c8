/*
 * Holds the email address, if any, shown in the account lookup form.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import arrow.core.None
import arrow.core.Option

data class AccountLookupFormData(val email: Option<String> = None)
