/*
 * Builds a User from the MPP session id in a SocialResponse, with name and email taken from an
 * optional MppUser.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.signin.model.response.MppUser
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import com.elnoro.phoenix.ema.util.common.getEmptyString

class TransformToUserDomain(private val response: SocialResponse,
                            private val mppUser: MppUser?) {
  /**
   * Names and email come from the constructor's mppUser. When it is null, all three become None,
   * and the last field is always String.getEmptyString().
   */
  operator fun invoke(input: MppUser) =
      User(
          response.data.sessions.mppSessionId,
          mppUser?.firstName.toOption(),
          mppUser?.lastName.toOption(),
          mppUser?.emailAddress.toOption(),
          String.getEmptyString()
      )
}
