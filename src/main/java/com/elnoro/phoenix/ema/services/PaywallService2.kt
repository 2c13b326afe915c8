/*
 * Decides paywall access for a story and which stop panel to show; both answers come back as
 * Flowables.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.PaywallType

import io.reactivex.Flowable

interface PaywallService2 {

    fun getStoryPaywall(context: Context, newsItem: News): Flowable<PaywallResponse>

    /**
     * The panel type may be null; an empty Option means no panel.
     */
    fun getStopPanel(context: Context, paywallType: PaywallType?): Flowable<Option<PaywallType>>
}
