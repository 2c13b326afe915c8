/*
 * Builds the address for opening the print edition reader with a token attached, or reports that
 * sign-in is needed first. openUrl reads the locally stored server config. Without a token, it
 * pairs that config with the observed user, and a signed-in user's session id is used to request a
 * token. With a token given, only the reader address is looked up. Outcomes are emitted as
 * UrlResult values. customerServiceUrl reads one link from the same local config.
 */
package com.elnoro.phoenix.ema.services.openurl

import arrow.core.None
import arrow.core.Option
import arrow.core.Some

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.repository.eedition.EEditionRepository
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.api.config.model.response.PrintEdition
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.eedition.model.response.EEditionResponse
import com.elnoro.phoenix.ema.services.api.eedition.model.response.JwtResponse

import io.reactivex.Flowable
import io.reactivex.functions.BiFunction

class EditionUrlService(
  private val sectionService: ConfigService,
  private val userService: UserSessionService,
  private val eEditionApiRepository: EEditionRepository
) : OpenUrlProvider {

  // Without a token, one is requested for the signed-in user; a given token is appended as is.
  override fun openUrl(jwt: Option<String>): Flowable<UrlResult> {
    val serverConfigFlowable = sectionService.getServerConfigFromLocal()
    val userFlowable = userService.observeUser()
    return if (jwt is None) {
      // zipWith pairs emissions by position, the first config with the first user value and so on,
      // so output waits until both sources have emitted.
      serverConfigFlowable.zipWith(
        userFlowable,
        BiFunction { serverConfig: ServerConfigResponse, optionUser: Option<User> -> Pair(serverConfig, optionUser) }
      )
        .flatMap {
          // A signed-in user leads to a token request with that user's session id. No user gives
          // ShouldOpenSignIn instead of an error.
          when (val user = it.second) {
            is Some -> fetchReaderUrlWithJwt(it.first.printEdition, user.t.sessionId)
            else -> signInRequired()
          }
        }
    } else {
      serverConfigFlowable
        .flatMap { it.printEdition?.let { edition -> fetchReaderUrl(edition, (jwt as Some).t) } }
    }
  }

  /**
   * Emits null when about, links or customerService is absent.
   */
  override fun customerServiceUrl(): Flowable<String?> =
    sectionService.getServerConfigFromLocal().map { it.about?.links?.customerService }

  private fun signInRequired(): Flowable<UrlResult> =
    Flowable.just(ShouldOpenSignIn)

  private fun fetchReaderUrl(edition: PrintEdition, jwt: String): Flowable<UrlResult> {
    return eEditionApiRepository.retrieveUrlFromApi(edition.cciTokenAuthApiUrl)
      .flatMap { Flowable.just(OpenUrl("${it.issues.web[0].readerUrl}&token=$jwt", jwt)) }
  }

  private fun fetchReaderUrlWithJwt(edition: PrintEdition?, sessionId: String): Flowable<UrlResult> {
    return if (edition != null) {
      // The reader lookup and the token request are zipped, so one OpenUrl is built only after
      // both have answered.
      val eEditionFlowable: Flowable<EEditionResponse> = eEditionApiRepository.retrieveUrlFromApi(edition.cciTokenAuthApiUrl)
      return eEditionApiRepository.retrieveJwtToken(edition.melvilleApiTokenGeneration, sessionId)
        .zipWith(
          eEditionFlowable,
          BiFunction { jwtToken: JwtResponse, eEditionUrl: EEditionResponse -> Pair(jwtToken, eEditionUrl) }
        )
        .flatMap { Flowable.just(OpenUrl("${it.second.issues.web[0].readerUrl}&token=${it.first.jwt}", it.first.jwt)) }
    } else {
      // A missing printEdition becomes an error signal here, not a sign-in prompt.
      Flowable.error(Exception("printEdition was null"))
    }
  }
}
