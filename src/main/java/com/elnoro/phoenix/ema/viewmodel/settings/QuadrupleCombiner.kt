/*
 * Packs the latest links, subscription config, user and purchase-to-details pairs into one
 * Quadruple, keeping argument order. This lets combineLatest in the settings view model emit a
 * single value, which its subscriber destructures as first to fourth. No value is checked,
 * filtered or changed here. One shared instance is kept in the companion and passed to
 * combineLatest, so no new combiner is made on each setup.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.util.common.Quadruple
import io.reactivex.functions.Function4

class QuadrupleCombiner : Function4<Option<Links>,
        Option<SubscriptionConfig>,
        Option<User>,
        List<Pair<Purchase, SkuDetails>>,
        Quadruple<Option<Links>,
                Option<SubscriptionConfig>,
                Option<User>,
                List<Pair<Purchase, SkuDetails>>>>{
    override fun apply(
        links: Option<Links>,
        subscriptionConfig: Option<SubscriptionConfig>,
        user: Option<User>,
        subscriptions: List<Pair<Purchase, SkuDetails>>
    ): Quadruple<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>> {
        return Quadruple(links,subscriptionConfig,user,subscriptions)
    }

    companion object {
        val instance: QuadrupleCombiner = QuadrupleCombiner()
    }
}
