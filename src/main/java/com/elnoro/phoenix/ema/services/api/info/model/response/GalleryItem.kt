/*
 * One gallery: an id with a default for when none is given, and its photos read from
 * gallery_photos.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.squareup.moshi.Json

data class GalleryItem(
    var id : String = "",
    @Json(name = "gallery_photos")
    var galleryPhotos : List<LeadItem>
)
