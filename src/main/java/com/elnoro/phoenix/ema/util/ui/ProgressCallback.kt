package com.elnoro.phoenix.ema.util.ui

/**
 * Callback receiving progress updates
 */
fun interface ProgressCallback {
  /**
   * Reports the current progress as an integer value.
   */
  fun onProgress(progress: Int)
}
