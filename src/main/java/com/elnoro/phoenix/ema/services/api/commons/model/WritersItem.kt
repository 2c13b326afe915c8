/*
 * Author entry pairing an optional name with an optional email.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

data class WritersItem(val name: String?, val email: String?)
