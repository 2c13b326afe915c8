/*
 * Carries subscription settings from a config response, with snake_case JSON keys bound through
 * @Json names. Every property has a default, so any key may be absent: flags become false, market
 * strings empty, and the rest null.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class SubscriptionsConfig(
    @Json(name = "customer_service_email") val customerServiceEmail: String? = null,
    val enabled: Boolean = false,
    @Json(name = "session_id_refresh_interval_minutes") val sessionIdRefreshIntervalMinutes: Long? = null,
    @Json(name = "enabled_combo_print_subscriber") val enabledComboPrintSubscriber: Boolean = false,
    @Json(name = "market_name") val marketName: String = "",
    @Json(name = "market_url") val marketUrl: String = "",
    @Json(name = "melville_api_base_url") val melvilleApiBaseUrl: String? = null,
    @Json(name = "melville_google_client_id") val melvilleGoogleClientId: String? = null,
    @Json(name = "mpp_api_config") val mppApiConfig: MppApiConfig? = null,
    @Json(name = "melville_twitter_config") val melvilleTwitterConfig: MelvilleTwitterConfig? = null,
    @Json(name = "products") val products: List<ProductResponse>? = null
)
