/*
 * Checks TimeUtils labels under Robolectric for one fixed publication time, given in epoch
 * seconds.
 */
package com.elnoro.phoenix.ema.util.common

import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A story's time as the story screen and the section lists show it, in the market's zone.
 */
@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    // 2023-11-14 22:13:20 UTC
    private val published = 1_700_000_000L

    @After
    fun tearDown() = stopKoin()

    @Test
    fun anOldStoryShowsItsTimeInTheMarketsZoneAndAZoneTheMapLacksTakesTheDevicesOwn() {
        // HST is ten hours behind UTC, so the label reads 12:13 PM followed by that abbreviation.
        assertEquals("Nov. 14, 2023, 12:13 PM HST", TimeUtils.getRelativeTimeLabel(published, "HST", app))
        // The expected text is built with the device's default zone, so this assertion holds
        // wherever the test runs.
        val onTheDevice = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US).format(Date(published * 1000))
        assertEquals(onTheDevice + "EDT", TimeUtils.getRelativeTimeLabel(published, "EDT", app))
        // One day (86,400,000 ms) after publication, the relative label is empty. The seconds
        // value fits in an Int because it is below 2,147,483,647.
        assertEquals("", TimeUtils.getTimeAgoInZone(published.toInt(), Date(published * 1000 + 86_400_000),
            MarketTimezone("EDT", 240), app))
    }
}
