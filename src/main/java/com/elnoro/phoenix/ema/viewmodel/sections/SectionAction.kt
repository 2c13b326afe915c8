/*
 * Closed hierarchy of actions posted on the more-options LiveData; subclasses live in this
 * package.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

sealed class SectionAction
