/*
 * Three view pager actions; declaration order fixes each constant's ordinal.
 */
package com.elnoro.phoenix.ema.util.ui

enum class ViewPagerAction {
  RESET,
  SWIPE,
  NAVIGATION
}
