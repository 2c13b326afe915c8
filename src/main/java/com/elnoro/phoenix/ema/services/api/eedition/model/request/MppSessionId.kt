/*
 * Request body for retrieveJwtToken, carrying one session identifier string.
 */
package com.elnoro.phoenix.ema.services.api.eedition.model.request

data class MppSessionId(val MPPSessionId : String)
