/*
 * Signs a user in, or creates an account, through a social provider, and then builds a logged-in
 * session. requestToMelville first reads a URL from the subscription config. It passes that URL to
 * the repository's sign-in or create call, depending on the action string. A successful response
 * carries MPP session and account ids, which are used to retrieve the account and map it to a
 * User. The session data is stored and refreshed, entitlements are attached, and the resulting
 * user is logged in.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.signin.SocialSignInRepository
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Flowable
import org.koin.core.KoinComponent

internal class SocialSignInService(
  private val subscriptionService: SubscriptionConfigService,
  private val socialSignInApiRepository: SocialSignInRepository,
  private val userService: UserSessionService,
  private val mppService: MppService2
) : KoinComponent, SocialLoginService {

  /**
   * Only the exact string "signin" signs in; any other action creates an account. A missing URL
   * ends the stream with IllegalStateException. A None user skips all session work and is emitted
   * as None.
   */
  private fun requestToMelville(
    provider: Provider,
    token: String,
    secret: String,
    action: String
  ): Flowable<Option<User>> =
    subscriptionService.getSubscriptionToken()
      .flatMap { urlOption ->
        urlOption.map { url ->
          when (action) {
            "signin" -> signInAccount(provider, token, url, secret)
            else -> createAccount(provider, token, url, secret)
          }
        }.getOrElse { Flowable.error(IllegalStateException("Melville Url should not be null")) }
      }.flatMap { userOption ->
        userOption.map { user ->
          userService.setSessionData(
            createProviderSession(
              provider,
              user, token, secret
            )
          )
          // The provider bundle is stored before the refresh and before entitlements are
          // requested, so both steps come after the session data is set.
          userService.refreshSession()
          // The emitted value comes from fetchDigitalAccess, so doOnNext logs in the copy that
          // carries digitalAccess, not the bare user.
          fetchDigitalAccess(user)
        }.getOrElse { Flowable.just(None) }
      }.doOnNext { option ->
        option.map { userService.logInUser(it) }
      }

  override fun registerWithProvider(
    provider: Provider,
    token: String,
    secret: String
  ): Flowable<Option<User>> = requestToMelville(provider, token, secret, "create_account")

  private fun createAccount(
    provider: Provider,
    token: String,
    url: String,
    secret: String
  ): Flowable<Option<User>> =
    socialSignInApiRepository.createAccount(provider, token, url, secret)
      .flatMap { fetchAccountDetail(it) }

  override fun loginWithProvider(
    provider: Provider,
    token: String,
    secret: String
  ): Flowable<Option<User>> = requestToMelville(provider, token, secret, "signin")

  private fun signInAccount(
    provider: Provider,
    token: String,
    url: String,
    secret: String
  ): Flowable<Option<User>> =
    socialSignInApiRepository.signIn(provider, token, url, secret)
      .flatMap {
        // Every status other than "accountNotFound" is treated as success and goes on to account
        // retrieval.
        when (it.status) {
          /**
           * There is a case where a user attempts to SignIn but there is no user. in that situation
           * then Melville Api returns "accountNotFound" as the status from
           * which we do not want to go further and return None
           */
          "accountNotFound" -> Flowable.just(None)
          else -> fetchAccountDetail(it)
        }
      }

  /**
   * Both retrieval ids come from the response's sessions block: mppSessionId and mppAccountId.
   */
  private fun fetchAccountDetail(
    response: SocialResponse
  ): Flowable<Option<User>> = getAccountDetailWithVersionNine(
    response.data.sessions.mppSessionId,
    response.data.sessions.mppAccountId
  )
    .map {
      return@map toUserDomain(it)
    }

  private fun getAccountDetailWithVersionNine(
    sessionId: String,
    accountId: Long
  ): Flowable<RetrieveAccountResponseOld> = mppService.getSubscription()
    .flatMap {
      // If no MPP config is present, the stream fails with MppException.NoConfigException instead
      // of emitting a value.
      it.map { mppApiConfig ->
        mppService.retrieveAccount(
          mppApiConfig,
          sessionId,
          accountId
        )
      }.getOrElse { Flowable.error<RetrieveAccountResponseOld>(MppException.NoConfigException()) }
    }

  /**
   * Twitter keeps the token and the secret, Facebook keeps only the token, and Google keeps
   * neither.
   */
  private fun createProviderSession(
    provider: Provider,
    user: User,
    token: String,
    secret: String
  ) =
    when (provider) {
      Provider.TWITTER -> TwitterDataBundle(user, token, secret)
      Provider.FACEBOOK -> FacebookDataBundle(user, token)
      Provider.GOOGLE -> GoogleDataBundle(user)
    }

  /**
   * Entitlements are looked up by the user's sessionId and accountReference. Each result is
   * wrapped in Some, so this path never emits None.
   */
  private fun fetchDigitalAccess(user: User): Flowable<Option<User>> =
    mppService.fetchEntitlements(user.sessionId, user.accountReference)
      .map { digitalAccess ->
        val updatedUser = user.copy(digitalAccess = digitalAccess)
        userService.logInUser(updatedUser)
        return@map updatedUser.toOption()
      }

  /**
   * The result is always Some. Null first name, last name or email become None fields, and
   * sessionToken and resourceReference are passed through as they are.
   */
  private fun toUserDomain(response: RetrieveAccountResponseOld): Option<User> =
    User(
      response.sessionToken,
      response.account.firstName.toOption(),
      response.account.lastName.toOption(),
      response.account.email.toOption(),
      response.account.resourceReference
    ).toOption()
}
