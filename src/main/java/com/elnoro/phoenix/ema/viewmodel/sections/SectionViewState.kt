/*
 * Base of all section view states; title, subtitle and footer are mutable and sit outside
 * data-class equality and copy.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import com.elnoro.phoenix.ema.util.common.getEmptyString

sealed class SectionViewState(
    var title: String = String.getEmptyString(),
    var subtitle: String = String.getEmptyString(),
    var footer: String = String.getEmptyString()
)
