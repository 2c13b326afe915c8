/*
 * Starts a watch that runs until its Disposable is disposed, and gives boolean status checks.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import io.reactivex.Flowable

interface StatusService {
    fun startWatching(context: Context): io.reactivex.disposables.Disposable

    fun checkStatus(context: Context): Flowable<Boolean>
}
