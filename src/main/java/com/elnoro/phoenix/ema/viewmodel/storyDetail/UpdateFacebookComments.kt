/*
 * Panel event that carries a comments URL and its comment count.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

data class UpdateFacebookComments(val url:String, val commentCount:Int) : PanelEvent()
