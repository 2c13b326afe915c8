/*
 * Launch state that tells the view to finish the app; it is paired with FinishAppHandler.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

object FinishAppState : LaunchState()
