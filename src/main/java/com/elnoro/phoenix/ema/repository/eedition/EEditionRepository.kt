/*
 * Declares the two eEdition lookups, each returning a Flowable of the parsed response from a URL
 * the caller supplies.
 */
package com.elnoro.phoenix.ema.repository.eedition

import com.elnoro.phoenix.ema.services.api.eedition.model.response.EEditionResponse
import com.elnoro.phoenix.ema.services.api.eedition.model.response.JwtResponse

import io.reactivex.Flowable

interface EEditionRepository {
    fun retrieveUrlFromApi(url: String): Flowable<EEditionResponse>

    fun retrieveJwtToken(url: String, sessionId: String): Flowable<JwtResponse>
}
