/*
 * RxJava BiFunction that packs an ads value and a boolean flag into one Pair.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import io.reactivex.functions.BiFunction

internal class AdsFlagCombiner : BiFunction<Ads?, Boolean, Pair<Ads?, Boolean>> {
    companion object {
        /**
         * Stateless, so one shared instance suffices.
         */
        val instance: AdsFlagCombiner =
            AdsFlagCombiner()
    }

    override fun apply(first: Ads, second: Boolean): Pair<Ads?, Boolean> =
        Pair(first, second)
}
