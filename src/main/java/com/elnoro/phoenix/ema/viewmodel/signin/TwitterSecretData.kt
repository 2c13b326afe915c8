/*
 * Twitter OAuth token, token secret and callback, each None until it is set.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

import arrow.core.None
import arrow.core.Option

data class TwitterSecretData(
        val oauthToken: Option<String> = None,
        val tokenSecret: Option<String> = None,
        val callback: Option<String> = None
)
