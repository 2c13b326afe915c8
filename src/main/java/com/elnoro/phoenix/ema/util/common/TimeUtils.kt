/*
 * Turns Unix timestamps in seconds into display strings: short elapsed-time labels from plural
 * resources for recent items, and US-locale dates in a market time zone for older ones. Both
 * relative methods derive minutes and hours by integer division of a millisecond difference, and
 * getElapsedTimeText picks the label. Zone abbreviations resolve through timeZoneIds and fall back
 * to the device's default zone. A new SimpleDateFormat is created on every call.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import arrow.core.Try
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.miamiherald.droid.dolphinsfball.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * Lookup is exact and case-sensitive. HST and MST map to fixed GMT offsets with no daylight
     * saving, while the other entries are region IDs that follow local rules.
     */
    private val timeZoneIds = hashMapOf(
        "EST" to "America/New_York", // US time zone
        "HST" to "GMT-10:00", // Hawaiian-Aleutian time zone
        "MST" to "GMT-07:00", // North American Mountain Time
        "ACT" to "Australia/Darwin",
        "AET" to "Australia/Sydney",
        "AGT" to "America/Argentina/Buenos_Aires",
        "ART" to "Africa/Cairo",
        "AST" to "America/Anchorage",
        "BET" to "America/Sao_Paulo",
        "BST" to "Asia/Dhaka",
        "CAT" to "Africa/Harare",
        "CNT" to "America/St_Johns",
        "CST" to "America/Chicago",
        "CTT" to "Asia/Shanghai",
        "EAT" to "Africa/Addis_Ababa",
        "ECT" to "Europe/Paris",
        "IET" to "America/Indiana/Indianapolis",
        "IST" to "Asia/Kolkata",
        "JST" to "Asia/Tokyo",
        "MIT" to "Pacific/Apia",
        "NET" to "Asia/Yerevan",
        "NST" to "Pacific/Auckland",
        "PLT" to "Asia/Karachi",
        "PNT" to "America/Phoenix",
        "PRT" to "America/Puerto_Rico",
        "PST" to "America/Los_Angeles", // Pacific Time
        "SST" to "Pacific/Guadalcanal",
        "VST" to "Asia/Ho_Chi_Minh"
    )

    private fun toSeconds(diffInMillis: Long) = diffInMillis / 1000

    private fun toMinutes(diffInSeconds: Long) = diffInSeconds / 60

    /**
     * Both callers pass minutes here, so 150 gives 2 hours.
     */
    private fun toHours(diffInMillis: Long) = diffInMillis / 60

    /**
     * Converts seconds to a Date; every timestamp handled in this object is in seconds.
     */
    private fun toDate(millis: Long) = Date(millis * 1000)

    fun getRelativeTimeLabel(timestamp: Long, timeZoneAbbreviation: String, context: Context): String {
        // Example: a timestamp 3 hours old gives a diff of 10,800,000 ms, which becomes 10,800 s,
        // 180 min and hr 3, so the hours label shows 3. A future timestamp makes diff negative,
        // which still passes hr < 12 and ends as the one-minute label.
        val diff = System.currentTimeMillis() - (timestamp * 1000)
        val mins = toMinutes(toSeconds(diff))
        val hr = toHours(mins)

        return if (hr < 12) {
            getElapsedTimeText(mins, hr, context)
        } else {
            // The date pattern ends with a space, so the abbreviation follows it directly. This
            // happens even when the abbreviation was not found and the device zone was used.
            formatDateInZone(timeZoneAbbreviation, timestamp) + timeZoneAbbreviation
        }
    }

    fun getTimeAgoInZone(timestamp: Int, currentDate: Date, timezone: MarketTimezone?, context: Context): String {
        var timeAgo = ""

        // Both instants are formatted in the market zone and parsed back with the same pattern.
        // This drops the seconds, so the difference counts whole clock minutes.
        val sdf = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US)
        sdf.timeZone = timezone?.let { timeZoneIds[it.abbreviation] }?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        val date2 = sdf.parse(sdf.format(currentDate))
        val date1 = sdf.parse(sdf.format(toDate(timestamp.toLong())))
        val diff = date2.time - date1.time

        val mins = toMinutes(toSeconds(diff))
        val hr = toHours(mins)

        // Returns an empty string when the item is 12 or more hours old, whereas
        // getRelativeTimeLabel falls back to a date.
        if (hr < 12) timeAgo = getElapsedTimeText(mins, hr, context)

        return timeAgo
    }

    fun isDateInTheFuture(date: String, dateFormat: String): Boolean {
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        // A string that fails to parse counts as being in the future.
        return Try { sdf.parse(date).after(Date()) }.getOrElse { true }
    }

    private fun formatDateInZone(timeZoneAbbreviation: String, timestamp: Long): String {
        val date = toDate(timestamp)
        val sdf = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US)
        val timeZone = timeZoneIds[timeZoneAbbreviation]
        sdf.timeZone = timeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        return sdf.format(date)
    }

    fun formatDate(timestamp: Long): String {
        val date = toDate(timestamp)
        // Uses the device's default time zone, whereas formatDateInZone uses the market zone.
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        return sdf.format(date)
    }

    private fun getElapsedTimeText(diffInMinutes: Long, diffInHours: Long, context: Context): String {
        val resources = context.applicationContext.resources

        var diff = diffInMinutes.toInt()
        // Zero or negative differences, including those from future timestamps, are shown as one
        // minute.
        if (diff <= 0) diff = 1

        // From 60 minutes up, the hours label uses the truncated hour count, so 119 minutes shows
        // as 1 hour.
        return if (diff < 60) {
            resources.getQuantityString(
                R.plurals.plural_mins_story_detail,
                diff,
                diff
            )
        } else {
            resources.getQuantityString(
                R.plurals.plural_hour_story_detail,
                diffInHours.toInt(),
                diffInHours
            )
        }
    }
}
