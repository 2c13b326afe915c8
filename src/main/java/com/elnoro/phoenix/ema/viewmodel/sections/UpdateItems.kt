/*
 * Action carrying the more-options load outcome, success or failure, for the view to render.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import arrow.core.Option
import arrow.core.Try
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem

data class UpdateItems(val items: Try<Option<List<MoreOptionsItem>>>) : SectionAction()
