/*
 * Writes section and photo gallery responses into the local database as Moshi-encoded JSON
 * strings, each under a key formed by concatenating two of its arguments. These keys must match
 * the ones ServerSectionDatabaseRepository builds when reading back.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.SectionContent
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerSectionDatabaseRepositoryCommand : KoinComponent {

    private val phoenixDatabase by inject<PhoenixDatabase>()

    fun saveSection(key: String, name: String, data: APISectionResponse) {
        // A copy tagged LOCAL is serialized, so the stored JSON already records that it came from
        // the database, while the caller's object keeps its own dataSource.
        val finalData = data.copy(dataSource = DataSource.LOCAL)
        JsonUtil.moshiProvider()
            .adapter(APISectionResponse::class.java)
            .let { jsonAdapter ->
                phoenixDatabase.getSectionContentDao().insert(
                    SectionContent(
                        id = key + name,
                        value = jsonAdapter.toJson(finalData)
                    )
                )
            }
    }

    fun savePhotoGallery(title: String, sectionName: String, data: APIPhotoGalleryResponse) {
        // Unlike sections, the gallery is stored unchanged, with no source tag added.
        JsonUtil.moshiProvider()
            .adapter(APIPhotoGalleryResponse::class.java)
            .let { jsonAdapter ->
                phoenixDatabase.getSectionGalleryContentDao().insert(
                    SectionGalleryContent(
                        id = title + sectionName,
                        value = jsonAdapter.toJson(data)
                    )
                )
            }

    }
}
