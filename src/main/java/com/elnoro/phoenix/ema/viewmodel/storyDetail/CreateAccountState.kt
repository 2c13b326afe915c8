/*
 * Data-free PanelEvent singleton that showLoginPrompt posts to the view state.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object CreateAccountState : PanelEvent()
