/*
 * Outcome telling the caller to show sign-in before opening the reader.
 */
package com.elnoro.phoenix.ema.services.openurl

object ShouldOpenSignIn : UrlResult()
