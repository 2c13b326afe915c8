/*
 * AdEvent carrying one News value; data class equality compares that value.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.domain.News

data class NewsData(val news: News) : AdEvent()
