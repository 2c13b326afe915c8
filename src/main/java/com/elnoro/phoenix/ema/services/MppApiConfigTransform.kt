/*
 * Converts the nullable fields of the API config response into Option values in MppApiConfig2, so
 * each null field becomes None.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppEndpointUrls2
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.MppApiConfig

object MppApiConfigTransform :
    (MppApiConfig) -> MppApiConfig2 {
    /**
     * If mppEndpointUrls is null, the safe calls make both account and metering None, but
     * MppEndpointUrls2 is still created.
     */
    override fun invoke(
        it: MppApiConfig
    ) = MppApiConfig2(
        it.origin.toOption(),
        it.tokenId.toOption(),
        it.version.toOption(),
        MppEndpointUrls2(
            it.mppEndpointUrls?.account.toOption(),
            it.mppEndpointUrls?.metering.toOption()
        ),
        it.mppAppId.toOption(),
        it.legacyVersion.toOption(),
        it.redirectUrl.toOption()
    )
}
