package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2

/**
 * Responsible for providing the TokenId from a config
 */
object TokenIdSelector : Function1<MppApiConfig2, Option<String>> {
    /**
     * The token id is optional; callers must handle None themselves.
     */
    override fun invoke(config: MppApiConfig2) = config.tokenId
}
