/*
 * Declares reads for sources by id or key, a section by id and name with an optional custom URL,
 * and a photo gallery, each returned as an RxJava Flowable of its API response model.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import io.reactivex.Flowable

interface InfoRepository {
    fun loadSources(sourceId: String): Flowable<APISourcesResponse>

    fun loadSection(sectionId: String, sectionName: String, customUrl: String?): Flowable<APISectionResponse>

    fun loadSourcesByKey(newsId: String): Flowable<APISourcesResponse>

    fun loadPhotoGallery(photoGalleryUrl: String, title: String, sectionName: String): Flowable<APIPhotoGalleryResponse>
}
