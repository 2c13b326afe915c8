/*
 * Data-free PanelEvent singleton that showLoading posts to the view state.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object LoadingState : PanelEvent()
