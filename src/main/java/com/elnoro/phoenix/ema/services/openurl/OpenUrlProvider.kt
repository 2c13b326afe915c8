/*
 * Contract for producing reader-opening outcomes and the customer service link.
 */
package com.elnoro.phoenix.ema.services.openurl

import arrow.core.Option

import io.reactivex.Flowable

interface OpenUrlProvider {
  fun openUrl(jwt: Option<String>): Flowable<UrlResult>
  fun customerServiceUrl(): Flowable<String?>
}
