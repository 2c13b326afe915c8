/*
 * Default empty string for a missing account URL in subscription requests.
 */
package com.elnoro.phoenix.ema.services

object SubscriptionsEmptyString : () -> String{
    override fun invoke(): String  = ""
}
