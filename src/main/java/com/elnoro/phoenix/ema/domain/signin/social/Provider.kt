/*
 * Fixed set of three social sign-in providers the domain recognises.
 */
package com.elnoro.phoenix.ema.domain.signin.social

enum class Provider {
    FACEBOOK,
    GOOGLE,
    TWITTER
}
