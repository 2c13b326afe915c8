package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * The type of Paywall that should be shown.
 */
sealed class PaywallType {

    /**
     * Show the CreateAccount paywall.
     *
     * @property marketName The name of the market.
     */
    data class CreateAccount(val marketName: String) : PaywallType()

    /**
     * Subscription is NOT available for this account.
     */
    object Unavailable : PaywallType()

    /**
     * Subscription is available for this account.
     */
    object Available : PaywallType()
}
