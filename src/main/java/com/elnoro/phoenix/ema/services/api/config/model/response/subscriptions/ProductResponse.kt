/*
 * Describes one product's display texts and SKU id, decoded by Moshi from JSON.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import com.squareup.moshi.Json

data class ProductResponse(@Json(name = "full_price_text") val fullPriceText : String? = null,
                           @Json(name = "special_offer_text") val specialOffer:String? = null,
                           @Json(name = "description") val description:String? = null,
                           @Json(name = "sku_id") val skuId:String? = null,
                           @Json(name = "title") val title:String? = null)
