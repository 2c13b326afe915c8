/*
 * Bundles drawable width and height with height and width sizes and modes as one value.
 */
package com.elnoro.phoenix.ema.view

data class MainStageAreaProperties(
        val drawableWidth: Int,
        val drawableHeight: Int,
        val heightSize: Int,
        val widthSize: Int,
        val heightMode: Int,
        val widthMode: Int
)
