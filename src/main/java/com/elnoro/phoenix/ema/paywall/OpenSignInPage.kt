/*
 * Singleton paywall event requesting the sign-in page; it carries no data.
 */
package com.elnoro.phoenix.ema.paywall

object OpenSignInPage : PaywallEvent()
