package com.elnoro.phoenix.ema.services

import android.content.Context

import io.reactivex.f_2

/**
 * Both calls need a Context; startWatching hands back a handle the caller disposes of to stop
 * watching.
 */
interface StatusService {
    fun startWatching(context: Context): io.reactivex.disposables.b

    fun checkStatus(context: Context): f_2<Boolean>
}
