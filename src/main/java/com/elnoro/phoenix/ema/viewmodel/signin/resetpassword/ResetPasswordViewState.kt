/*
 * Reset screen flags held as Option, so None (never set) differs from Some(false).
 */
package com.elnoro.phoenix.ema.viewmodel.signin.resetpassword

import arrow.core.None
import arrow.core.Option

data class ResetPasswordViewState(
  val shouldBeClosed: Option<Boolean> = None,
  val shouldShowMessageSentDialog: Option<Boolean> = None,
  val resetPasswordFormData: Option<ResetPasswordFormData> = None,
  val shouldShowAccountLookupPage: Option<Boolean> = None
)
