package com.elnoro.phoenix.ema.domain.push.config

import arrow.core.None
import arrow.core.Option

/**
 * Push settings from the server config; each part is None unless all of its fields are set.
 */
data class PushNotificationConfig(
    val experian: Option<Experian2> = None,
    val adobeCampaign: Option<AdobeCampaign2> = None
)
