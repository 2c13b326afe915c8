/*
 * Gallery event carrying share text, section and story titles, and analytics params for a share.
 */
package com.elnoro.phoenix.ema.gallery

data class OpenShareEvent(
    val content: String,
    val sectionTitle: String,
    val storyTitle: String,
    val params: Map<String, String>
) : GalleryEvent()
