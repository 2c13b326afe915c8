/*
 * Success result holding the reader address and the token appended to it.
 */
package com.elnoro.phoenix.ema.services.openurl

data class OpenUrl(
  val url: String,
  val jwt: String
) : UrlResult()
