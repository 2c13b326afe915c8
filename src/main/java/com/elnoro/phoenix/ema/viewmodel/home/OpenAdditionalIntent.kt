/*
 * Data-class event wrapping one Android Intent, passed on unchanged to its handler.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent

data class OpenAdditionalIntent(val intent: Intent) : HomeEvent()
