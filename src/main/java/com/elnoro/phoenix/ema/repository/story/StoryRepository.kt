/*
 * Keeps per-story read flags in the local database injected through Koin. fetchReadStates loads
 * the stored rows for a whole batch of stories in one query. markAsRead writes a row with the read
 * flag set and the current time, off the calling thread.
 */
package com.elnoro.phoenix.ema.repository.story

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.StoryEntity
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.rx.RxSchedulers

import io.reactivex.Flowable

import org.koin.core.KoinComponent
import org.koin.core.inject

import java.util.Date

class StoryRepository : StoryReadRepository, KoinComponent {

    private val phoenixDatabase: PhoenixDatabase by inject()

    // Stories without a stored entry count as unread.
    override fun fetchReadStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> {
        // The result keeps the order and length of the input list; each story finds its row by id
        // with a linear search, so a story listed twice gets the same flag twice.
        return phoenixDatabase.getStoryDao()
                .getStoriesByIds(stories.map {
                    it.id
                })
                .map { storiesFromDb ->
                    stories.map { story ->
                        storiesFromDb.firstOrNull { storyEntity ->
                            storyEntity.id == story.id
                        }.let { storyEntity ->
                            Pair(story, storyEntity?.read ?: false)
                        }
                    }
                }.toFlowable()
    }

    override fun markAsRead(story: LeadItem.Story) {
        // The insert runs on the io scheduler and the method returns before it finishes, so a
        // fetchReadStates call made right after may still report the story unread.
        Flowable.fromCallable {
            phoenixDatabase.getStoryDao()
                    .insert(StoryEntity(story.id, true, Date().time))
        }.subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe()
    }

}
