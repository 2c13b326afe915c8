/*
 * String helpers for URI paths, alphanumeric filtering and title casing, plus building the session
 * and device access-token string.
 */
package com.elnoro.phoenix.ema.util.common

import java.net.URI

/**
 * Returns "" when the URI has no path, as with opaque forms like mailto:x. Malformed input throws
 * URISyntaxException.
 */
fun String.getUriPath(): String = URI(this).path.orEmpty()
fun String.removeSpecialCharacters(): String = replace(Regex("[^A-Za-z0-9]"), String.getEmptyString())
fun String.toTitleCase(): String = toLowerCase().split(" ").map { it.capitalize() }.joinToString(" ")
/**
 * Example: ("", "d1") gives "AccessToken=d1", and ("s1", "d1") gives
 * "MPPSessionId=s1;AccessToken=d1". A whitespace-only session ID counts as blank.
 */
fun buildAccessToken(sessionId: String, deviceId: String): String =
    if (sessionId.isBlank()) "AccessToken=$deviceId"
    else "MPPSessionId=$sessionId;AccessToken=$deviceId"
