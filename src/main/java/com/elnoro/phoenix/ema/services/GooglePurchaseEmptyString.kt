/*
 * Returns an empty string, for use as a lazily supplied default value.
 */
package com.elnoro.phoenix.ema.services

object GooglePurchaseEmptyString : () -> String{
    override fun invoke(): String  = ""
}
