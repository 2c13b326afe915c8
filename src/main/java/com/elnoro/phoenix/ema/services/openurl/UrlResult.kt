/*
 * Sealed base for the outcomes of openUrl, such as OpenUrl and ShouldOpenSignIn.
 */
package com.elnoro.phoenix.ema.services.openurl

sealed class UrlResult
