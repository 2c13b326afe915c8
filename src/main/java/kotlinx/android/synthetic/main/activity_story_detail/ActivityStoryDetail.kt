/*
 * Extension properties with no cache: each read runs findViewById on the activity again, so each
 * access searches its view hierarchy anew and sees whatever view holds that id then.
 */
package kotlinx.android.synthetic.main.activity_story_detail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.miamiherald.droid.dolphinsfball.R

/**
 * The views of layout activity_story_detail that StoryDetailActivity reaches by id.
 */
val Activity.storyDetailActivityToolbar: View get() = findViewById(R.id.storyDetailActivityToolbar)
val Activity.storyAdhesionAdsContainer: ViewGroup get() = findViewById(R.id.storyAdhesionAdsContainer)
val Activity.loading_indicator: View get() = findViewById(R.id.loading_indicator)
