package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Flowable
import io.reactivex.functions.Function

abstract class SectionViewModel<T : SectionViewState>(
    application: Application,
    val sectionService: ConfigService
) : BaseViewModel(application) {

    abstract val state: T

    /**
     * When the ads config fails, the error is logged and mapped to an empty config (no ads), which
     * lets the zip still emit stories with no ads. Delivered on the main thread, where the section
     * view models set their state.
     */
    fun loadAds(): Flowable<Ads> =
        sectionService.getAds().onErrorReturn(Function {
                LogEntriesService.instance.logError(getLogTag(), "Empty Data Found.", "No ads configuration available")
                Ads()
        }).observeOn(RxSchedulers.ui())

    /**
     * Returns the market timezone from the config service without any fallback.
     */
    fun marketTimezone(): Option<MarketTimezone> = sectionService.getMarketTimezone()
}
