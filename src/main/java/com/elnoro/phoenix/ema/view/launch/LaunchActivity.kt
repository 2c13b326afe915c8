/*
 * Entry activity of the launch flow: it listens for navigation events from LaunchViewModel, each a
 * state paired with the handler that acts on it, and passes them to handleActivityViewData with
 * itself and the view model. After that it starts subscription and connectivity observation and
 * reports the notification opening to the view model.
 */
package com.elnoro.phoenix.ema.view.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.handleActivityViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchState
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LaunchActivity : AppCompatActivity() {

    private val launchViewModel: LaunchViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with this activity as lifecycle owner means events arrive only while it is
        // started, and the observer is removed when it is destroyed.
        launchViewModel.liveNavigationEvents.observe(this, Observer { (state, handler) ->
            handleActivityViewData(this, state, handler as ViewHandler<LaunchState>, launchViewModel)
        })
        launchViewModel.observeActiveSubscription()

        // Whether the launch intent carries a story URL
        val hasDeepLinkOfSectOrStory =
            intent.getStringExtra("key_story_url")?.isNotEmpty() ?: false
        // A missing extra and an empty one both give false.
        launchViewModel.observeConnectivity(hasDeepLinkOfSectOrStory)
        launchViewModel.trackNotificationOpening(getPushIdentifiers(intent))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is asked to dismiss the server config error when the activity is destroyed.
        launchViewModel.dismissServerConfigError()
    }
}
