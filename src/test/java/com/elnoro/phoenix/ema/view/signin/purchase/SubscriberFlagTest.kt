package com.elnoro.phoenix.ema.view.signin.purchase

import com.elnoro.phoenix.ema.services.StatusService
import com.elnoro.phoenix.ema.view.signin.purchase.TestBilling.Companion.awaitMain
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The subscriber flag that analytics and the paywall read for a signed-out reader follows the Play
 * subscriptions from the moment the launch starts watching them (LaunchViewModel.observeActiveSubscription).
 */
@RunWith(RobolectricTestRunner::class)
class SubscriberFlagTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aPlaySubscriptionMakesTheSignedOutReaderASubscriberOnceWatched() {
        TestBilling.install(app, owned = listOf(TestBilling.purchase("play-token-1")))
        val status = KoinContextHandler.get().get<StatusService>()
        // Not a subscriber yet, though a subscription is owned, since nothing watches it.
        assertFalse(status.checkStatus(app).blockingFirst())

        status.startWatching(app)

        // The flag turns true once watching has begun.
        awaitMain { status.checkStatus(app).blockingFirst() }
    }
}
