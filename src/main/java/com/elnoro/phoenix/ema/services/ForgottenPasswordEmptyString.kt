/*
 * Default empty string used when the config has no account URL.
 */
package com.elnoro.phoenix.ema.services

object ForgottenPasswordEmptyString : () -> String{
    override fun invoke(): String  = ""
}
