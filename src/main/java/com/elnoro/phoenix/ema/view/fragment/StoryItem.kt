/*
 * Serializable row model for the series tout list, so a list of rows can travel in fragment
 * arguments.
 */
package com.elnoro.phoenix.ema.view.fragment

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import java.io.Serializable

data class StoryItem( val selected: Boolean,
                      val read: Boolean,
                      val story: LeadItem.Story,
                      val isSubscriberOnly: Boolean,
                      var isLockClosed: Boolean,) : Serializable
