package com.elnoro.phoenix.ema.domain

/**
 * The Brightcove policy key and account id that a publication's videos are read with.
 */
data class BrightCoveAccount(val policy: String, val account: String)
