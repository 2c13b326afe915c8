/*
 * Declares looking up a read flag for each given story and marking a single story as read.
 */
package com.elnoro.phoenix.ema.repository.story

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

import io.reactivex.Flowable

interface StoryReadRepository {

    fun fetchReadStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>>

    fun markAsRead(story: LeadItem.Story)
}
