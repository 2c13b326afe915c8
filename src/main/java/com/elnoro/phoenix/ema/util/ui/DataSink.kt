package com.elnoro.phoenix.ema.util.ui

/** Allows the receiver to set or post the given data to the target */
interface DataSink<T> {
  /**
   * Receives the latest value pushed to this sink.
   */
  fun setData(data: T)
}
