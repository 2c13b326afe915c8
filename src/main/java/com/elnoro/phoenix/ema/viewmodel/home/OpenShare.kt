/*
 * Data-class event carrying one Android Intent; this type adds no checks.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.content.Intent

data class OpenShare(val intent: Intent) : HomeEvent()
