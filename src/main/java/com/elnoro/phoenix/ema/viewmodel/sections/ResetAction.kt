/*
 * Single shared action telling the view to reset, posted when the e-edition result is
 * ShouldOpenSignIn.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

object ResetAction : SectionAction()
