/*
 * A SimpleItem that also carries a url and a type string, plus an optional header item that starts
 * out null.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class MoreOptionsListItem(val url: String, title: String, val type: String, first: Boolean = false) : SimpleItem(title, first) {

    var header: MoreOptionsHeaderListItem? = null
}
