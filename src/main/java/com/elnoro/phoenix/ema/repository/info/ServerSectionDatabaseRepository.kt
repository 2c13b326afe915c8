/*
 * Reads cached section and photo gallery responses from the local database, where each is kept as
 * a JSON string under a concatenated key, and decodes them with Moshi into Flowables of response
 * objects. Keys are built the same way ServerSectionDatabaseRepositoryCommand saves them, so a
 * read finds only what was saved with identical parts.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import com.squareup.moshi.JsonAdapter
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerSectionDatabaseRepository : KoinComponent {

    private val phoenixDatabase by inject<PhoenixDatabase>()

    private val jsonAdapterAPISectionResponse: JsonAdapter<APISectionResponse> by lazy {
        JsonUtil.moshiProvider().adapter(APISectionResponse::class.java)
    }

    private val jsonAdapterAPIPhotoGalleryResponse: JsonAdapter<APIPhotoGalleryResponse> by lazy {
        JsonUtil.moshiProvider().adapter(APIPhotoGalleryResponse::class.java)
    }

    // sourceId is not needed when reading from the local cache
    fun loadSection(sectionId: String, sectionName: String, sourceId: String?): Flowable<APISectionResponse> {
        // The key is the plain concatenation; for example, sectionId "12" and sectionName "News"
        // give "12News".
        return phoenixDatabase.getSectionContentDao().loadSection(sectionId + sectionName)
            .map {
                jsonAdapterAPISectionResponse
                    .fromJson(it.value)
                    ?.apply {
                        // The decoded section is tagged LOCAL, which marks the result as coming
                        // from the database.
                        dataSource = DataSource.LOCAL
                    }
            }
            .toFlowable() as Flowable<APISectionResponse>
    }

    fun loadPhotoGallery(photoGalleryUrl: String, title: String, sectionName: String): Flowable<APIPhotoGalleryResponse> {
        // The key is title followed by sectionName, as savePhotoGallery writes it.
        return phoenixDatabase.getSectionGalleryContentDao().loadPhotoGallery(title + sectionName)
            .map {
                jsonAdapterAPIPhotoGalleryResponse
                    .fromJson(it.value)
            }
            .toFlowable() as Flowable<APIPhotoGalleryResponse>
    }
}
