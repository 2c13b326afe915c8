/*
 * Gallery endpoint reply: a list of galleries, each with its photos.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

data class APIPhotoGalleryResponse(
    val content: List<GalleryItem>
)
