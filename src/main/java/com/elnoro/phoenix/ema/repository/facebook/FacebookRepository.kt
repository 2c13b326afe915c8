/*
 * Declares the comment-count lookup. The url is nullable, so callers may pass none.
 */
package com.elnoro.phoenix.ema.repository.facebook

import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookGraphResponse

import io.reactivex.Flowable

interface FacebookRepository {
    fun getNumberOfFacebookComments(url:String?): Flowable<FacebookGraphResponse>
}
