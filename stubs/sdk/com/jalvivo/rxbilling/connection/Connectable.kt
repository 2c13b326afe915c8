package com.jalvivo.rxbilling.connection

import io.reactivex.Flowable

/**
 * Stand-in for RxBilling's connectable (the library is not served by any registry): something that
 * is connected while its flowable is subscribed.
 */
interface Connectable<T> {
    fun connect(): Flowable<T>
}
