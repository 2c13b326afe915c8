/*
 * Story event that carries the list of lead items for a gallery.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

data class SetGallery(val leadItems: List<LeadItem>) : StoryEvent()
