/*
 * Data-class event holding a single News item; equality follows News's own equals.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.domain.News

data class OpenDeeplinkNews(val news: News) : HomeEvent()
