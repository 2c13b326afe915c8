/*
 * View state that reports whether a section load is in progress.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

data class IsLoading(val isLoading: Boolean): SectionViewState()
