/*
 * Section action that carries a throwable, which may be null.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

data class HandleEEditionError(val throwable: Throwable?) : SectionAction()
