/*
 * The two market categories that getMarketType assigns by package name.
 */
package com.elnoro.phoenix.ema.util.common

enum class MarketType {
    CORE,
    NICHE
}
