/*
 * Returns the result of String.getEmptyString, for use as a fallback label.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.util.common.getEmptyString

object GooglePurchaseFallbackLabel : () -> String{
    override fun invoke(): String = String.getEmptyString()
}
