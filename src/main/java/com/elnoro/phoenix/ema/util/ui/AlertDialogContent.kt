/*
 * Carries the text, buttons, cancel behaviour and request code for an alert dialog; unset fields
 * stay null and requestCode defaults to 0.
 */
package com.elnoro.phoenix.ema.util.ui

import java.io.Serializable

data class AlertDialogContent(
    val title: String? = null,
    val msg: String? = null,
    val positiveBtnText: String? = null,
    val negativeBtnText: String? = null,
    val neutralBtnText: String? = null,
    val cancelOnTouchOutside: Boolean? = null,
    val requestCode: Int = 0
): Serializable
