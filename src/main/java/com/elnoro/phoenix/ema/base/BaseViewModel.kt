/*
 * Base view model that exposes Rx Flowables as LiveData of Try results and looks up string
 * resources through the application instance.
 */
package com.elnoro.phoenix.ema.base

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import arrow.core.Try
import com.elnoro.phoenix.ema.PhoenixApplication
import io.reactivex.Flowable

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each item becomes a Success; an upstream error becomes one final Failure and ends the
     * stream, so LiveData observers receive errors as values.
     */
    private fun <T> mapToTry(f: Flowable<T>): Flowable<Try<T>> {
        return f.map<Try<T>> { Try.Success(it) }
                .onErrorReturn { Try.Failure(it) }
    }
    fun <T> toLiveData(f: Flowable<T>): LiveData<Try<T>> {
        val flowable = mapToTry(f)
        val rxStreams = flowable.toLiveData()
        return rxStreams
    }

    fun getString(@StringRes id: Int): String {
        return (getApplication() as PhoenixApplication).getString(id)
    }

    fun getString(@StringRes id: Int, vararg formatArgs: String): String {
        return (getApplication() as PhoenixApplication).getString(id, *formatArgs)
    }
}
