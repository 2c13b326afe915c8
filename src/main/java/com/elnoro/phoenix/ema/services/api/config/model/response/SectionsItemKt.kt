/*
 * Converts a parsed section config into the domain RegularSection, exposed to Java as
 * SectionsItemKt.
 */
@file:JvmName("SectionsItemKt")

package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.RegularSection

/**
 * The dataSource argument is used, not the item's own field; null type, contentType and url become
 * empty strings, and child sections are not passed.
 */
fun SectionsItem.toRegularSection(dataSource: DataSource) = RegularSection(
        this.sectionId,
        this.name,
        dataSource,
        type = this.type ?: "",
        contentType = this.contentType ?: "",
        url = this.url.orEmpty()
    )
