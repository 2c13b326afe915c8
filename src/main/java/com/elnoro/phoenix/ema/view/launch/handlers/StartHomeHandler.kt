/*
 * For an activity context it records an app-launch analytics event with omnitureService and then
 * replaces the activity with HomeActivity; fragment contexts do nothing. The home intent carries a
 * Launch flag and copies the notification and story URL extras from the incoming intent when they
 * are present.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.StartHome

/**
 * When this type is dispatched [perform] creates and navigates to
 * the [HomeActivity].
 *
 * This class is an example of a *singleton* type.
 */
object StartHomeHandler : ViewHandler<StartHome> {
    override fun <V : BaseViewModel> StartHome.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            trackHomeView(omnitureService, activity)

            startHomeActivity(activity)
        }
    }

    /**
     * Perform omniture tracking for initial loading section
     */
    private fun trackHomeView(omnitureService: OmnitureService, activity: Activity) {
        // The same state name goes both into the params map and into the stateName argument.
        val props = mapOf(
            "stateName" to "sectfront",
            "appnav" to "Launch"
        )
        omnitureService.trackAppLaunch(
            context = activity,
            stateName = "sectfront",
            activity = activity,
            params = props
        )
    }

    /**
     * Route to Home Screen with passed extras.
     */
    private fun startHomeActivity(activity: Activity) {
        val intent = Intent(activity, HomeActivity::class.java)
        intent.putExtra("Launch", true)
        val passedInIntent = activity.intent
        // Checked with hasExtra so the extra is forwarded only if the caller set it; an absent
        // extra stays absent rather than becoming false.
        if (passedInIntent.hasExtra("OPEN_FROM_NOTIFICATION")) {
            val openFromNotification =
                passedInIntent.getBooleanExtra(
                    "OPEN_FROM_NOTIFICATION",
                    false
                )
            intent.putExtra("OPEN_FROM_NOTIFICATION", openFromNotification)
        }
        if (passedInIntent.hasExtra("key_story_url")) {
            val storyURL = passedInIntent.getStringExtra("key_story_url")
            intent.putExtra("key_story_url", storyURL)
        }
        // Assigning flags replaces any earlier ones. Adding CLEAR_TOP brings an existing
        // HomeActivity forward and clears the activities above it, and SINGLE_TOP lets that
        // instance receive the intent rather than being recreated.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        activity.startActivity(intent)
        activity.finish()
    }
}
