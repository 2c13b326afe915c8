/*
 * The Adobe Campaign integration key and hosts used for push notifications.
 */
package com.elnoro.phoenix.ema.domain.push.config

data class AdobeCampaign2(
    val integrationKey: String,
    val marketingHost: String,
    val trackingHost: String
)
