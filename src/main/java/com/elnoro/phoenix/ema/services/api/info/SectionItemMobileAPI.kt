/*
 * Retrofit endpoints for section, news, trending and gallery content, each fetched from a full URL
 * given per call through @Url. Their bodies are not wrapped in Response, so a non-2xx reply
 * arrives as a stream error.
 */
package com.elnoro.phoenix.ema.services.api.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APITrendingSection

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface SectionItemMobileAPI {

    @GET
    fun getSectionsMobileAPI(
        @Url url: String
    ): Observable<APISectionResponse>

    /**
     * Sends a caller-chosen User-Agent and appends a limit query parameter, which is 20 when the
     * caller leaves count out, giving limit=20.
     */
    @GET
    fun getSectionsMobileAPIPhoenixReader(
        @retrofit2.http.Header("User-Agent") userAgent : String,
        @Url url: String,
        @Query("limit") count: Int = 20
    ): Observable<APISectionResponse>

    /**
     * getNewsContentAPI and getSourcesAPI parse the same APISourcesResponse shape.
     */
    @GET
    fun getNewsContentAPI(
        @Url url: String
    ): Observable<APISourcesResponse>

    @GET
    fun getSectionsTrendingAPI(
        @Url url: String
    ): Observable<APITrendingSection>

    @GET
    fun getPhotoGalleryAPI(
        @Url url: String
    ): Observable<APIPhotoGalleryResponse>

    @GET
    fun getSourcesAPI(
        @Url url: String
    ): Observable<APISourcesResponse>
}
