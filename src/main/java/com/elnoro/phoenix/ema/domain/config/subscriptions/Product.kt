/*
 * Describes a product by optional text fields and SKU id; any field left unset stays None.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

data class Product(
    val fullPriceText: Option<String> = None,
    val specialOfferText: Option<String> = None,
    val description: Option<String> = None,
    val skuId: Option<String> = None,
    val title: Option<String> = None
)
