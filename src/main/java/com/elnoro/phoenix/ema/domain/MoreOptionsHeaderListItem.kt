/*
 * A SimpleItem subtype that adds no members; its title defaults to an empty string and first
 * defaults to false.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class MoreOptionsHeaderListItem(
    title: String? = "",
    first: Boolean = false) : SimpleItem(title, first)
