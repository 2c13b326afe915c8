/*
 * Gallery event that delivers the thumbnail-filtered lead items to display; it is visible only
 * inside the module.
 */
package com.elnoro.phoenix.ema.gallery

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

internal data class PhotoViewState(val leadItems: List<LeadItem>) : GalleryEvent()
