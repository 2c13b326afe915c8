/*
 * Collects app-wide helpers in a companion object: section lookups over
 * PhoenixApplication.sections, device and display queries, and flags kept in SharedPreferences
 * through SharedPrefsFactory. The three section functions are memoized lambdas held in vars, so
 * each argument is resolved once and callers can swap the function. The saved flags (version code,
 * onboarding, JWT, QA, direct conversion) are paired getters and setters that share a preference
 * file name and key. shouldShowMarketPrompt combines install time, the saved version code and the
 * onboarding flag to decide whether a prompt appears. The Activity helpers build and start the
 * photo-viewer and share intents.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.syntax.function.memoize
import com.apptentive.android.sdk.Apptentive
import com.auth0.android.jwt.JWT
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.view.PhotoViewerActivity
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Completable
import java.io.Serializable
import java.util.Date

class AndroidCommons {

    companion object {

        /**
         * Recomputed on each access by filtering the current section map, so it reflects whatever
         * sections are loaded at that moment.
         */
        private val regularSections: List<RegularSection>
            get() = PhoenixApplication.sections.values.filterIsInstance<RegularSection>()

        private object RegularSectionLookup {
            // Searches only the subsections of regular sections, in order, and returns the first
            // name match's contentType; no match or a null contentType gives an empty string.
            fun contentType(sectionName: String): String = regularSections
                .flatMap { it.subSections ?: emptyList() }
                .find { it.name == sectionName }
                ?.contentType
                ?: ""

            // Same search as contentType but returns the subsection's type, again falling back to
            // an empty string.
            fun type(sectionName: String): String = regularSections
                .flatMap { it.subSections ?: emptyList() }
                .find { it.name == sectionName }
                ?.type
                ?: ""
        }

        /**
         * A section keyed directly by name in the map wins; otherwise a subsection with that name
         * is searched. Because of memoize, the first result for a name is cached and later changes
         * to the sections are not seen.
         */
        var sectionContentTypeFn: (String) -> String = { sectionName: String ->
            val sectionByApiCall: Section? = PhoenixApplication.sections[sectionName]
            sectionByApiCall?.contentType ?: RegularSectionLookup.contentType(sectionName)
        }.memoize()

        // The first section matching the id decides the result; its missing name yields ""
        var sectionNameByIdFn: (String, String) -> String = { sectionId: String, defaultSectionName: String ->
            regularSections
                .map { section ->
                    if (section.sectionId.orEmpty().startsWith(sectionId)) {
                        // A top-level section matches by prefix, so an id "12" also matches a
                        // section whose id is "123"; a null section id is treated as empty and
                        // matches only an empty id.
                        section.name ?: ""
                    } else {
                        // Subsections must match the id exactly; a null result here lets the outer
                        // find move on to the next section, and defaultSectionName is used only
                        // when no section yields a value.
                        section.subSections
                            ?.find { it.sectionId == sectionId }
                            ?.let { it.name ?: "" }
                    }
                }
                .find { it != null }
                ?: defaultSectionName
        }.memoize()

        /**
         * Mirrors sectionContentTypeFn for the type field, with the same memoized caching per
         * section name.
         */
        var sectionTypeFn: (String) -> String = { sectionName: String ->
            val sectionByApiCall: Section? = PhoenixApplication.sections[sectionName]
            sectionByApiCall?.type ?: RegularSectionLookup.type(sectionName)
        }.memoize()

        fun hasSections(): Boolean {
            return PhoenixApplication.sections.isNotEmpty()
        }

        fun hasNoSections(): Boolean {
            return !hasSections()
        }

        fun isApiLevelAtLeast(level: Int): Boolean {
            return Build.VERSION.SDK_INT >= level
        }

        fun getSdkInt(): Int {
            return Build.VERSION.SDK_INT
        }

        fun getDeviceBrand(): String {
            return Build.BRAND
        }

        fun getDeviceModel(): String {
            return Build.MODEL
        }

        /**
         * Returns the platform's per-device ANDROID_ID setting for this context's content
         * resolver.
         */
        fun getDeviceId(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun getAppType(context: Context): String {
            return if (context.isContextTablet) "tablet" else "phone"
        }

        fun getOrientation(context: Context): String {
            return if (context.isContextPortrait) "portrait" else "landscape"
        }

        /**
         * Reads the "session" claim as epoch seconds and keeps the token only while that time is
         * still ahead of now, for example a claim of 1000 against a current time of 999 seconds
         * returns Some.
         */
        private fun validateJwt(tokenStr: String): Option<String> {
            return try {
                val token = JWT(tokenStr)
                val exp: Long? = token.getClaim("session").asLong()

                // Integer division turns the current time from milliseconds into whole seconds
                // before the comparison; a missing claim gives null and so None.
                if (exp != null && exp > Date().time / 1000) {
                    Some(tokenStr)
                } else {
                    None
                }
            } catch (e: Exception) {
                None
            }
        }

        fun getJwtToken(context: Context): Option<String> {
            val tokenString = SharedPrefsFactory.createPreferences(context, "preference-eedition-jwt-token").preferences
                    .getString("key-eedition-jwt-token", "") as String
            return when {
                // An empty stored value, including the default when nothing was saved, skips
                // parsing entirely.
                tokenString.isNotEmpty() -> validateJwt(tokenString)
                else -> None
            }
        }

        fun isFreshInstall(context: Context): Boolean {
			// Equal install and update times mean the package has not been updated since it was
			// first installed.
			return (context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime ==
            context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime)
        }

        /**
         * True when the device runs in an automated test harness; the config and sections are then
         * read from their testing endpoints.
         */
        fun isAutomation(): Boolean {
            return ActivityManager.isRunningInTestHarness()
        }

        fun isNetworkConnected(): Boolean {
            // Uses the application context, so it can be called without a Context argument; no
            // active network gives false.
            val connectivityManager = PhoenixApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }

        fun isQaEnvironment(context: Context): Boolean {
            return SharedPrefsFactory.createPreferences(context, "preference-is-qa-environment").preferences
                    .getBoolean("key-is-qa-environment", false)
        }

        private class QaEnvironmentAction(val isQa: Boolean, private val context: Context): Runnable {
            override fun run() {
                SharedPrefsFactory.createPreferences(context, "preference-is-qa-environment", true)
                        .putValue("key-is-qa-environment", isQa)
            }
        }

        fun setQaEnvironmentAsync(context: Context, isQa: Boolean): Completable {
            // fromRunnable defers the preference write until the Completable is subscribed, so
            // nothing is stored unless a subscriber runs it.
            return Completable.fromRunnable(QaEnvironmentAction(isQa, context))
        }

        fun hasVersionChanged(context: Context): Boolean {
            // The -1 default makes this true on any install where no code has been saved yet,
            // since the package version code is compared as greater.
            val prefPackageCode = SharedPrefsFactory.createPreferences(context, "preference-app-version-code").preferences
                    .getInt("key-app-version-code", -1)
            val appPackageCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            // Stays true until saveAppVersionCode stores the current code, so callers must save
            // after acting on the change.
            return prefPackageCode < appPackageCode
        }

        fun saveAppVersionCode(context: Context) {
            val appPackageCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            SharedPrefsFactory.createPreferences(context, "preference-app-version-code")
                    .putValue("key-app-version-code", appPackageCode)
        }

        fun getDirectConversion(context: Context): Int {
            return SharedPrefsFactory.createPreferences(context, "preference-app-direct-conversion").preferences
                    .getInt("key-app-direct-conversion", -1)
        }

        fun saveDirectConversion(context: Context, code: Int) {
            SharedPrefsFactory.createPreferences(context, "preference-app-direct-conversion")
                    .putValue("key-app-direct-conversion", code)
        }

        fun scaleDimension(dimension: Float): Float {
            // Multiplies by 0.3515625; for example 1280 becomes 450.
            return dimension * (360f / 1024f)
        }

        fun dimenPx(dimension: Int, context: Context?): Int {
            // A null context or a failed resource chain returns 0 instead of a size.
            return context?.resources?.getDimensionPixelSize(dimension) ?: 0
        }

        fun getDensity(context: Context): Float {
            val metrics = DisplayMetrics().also {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                        .defaultDisplay.getMetrics(it)
            }
            return metrics.density
        }

        fun getScreenWidth(context: Context?): Int {
            // With a null context the metrics are never filled, so a freshly constructed
            // DisplayMetrics reports width 0.
            val metrics = DisplayMetrics().also {
                (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)
                        ?.defaultDisplay?.getMetrics(it)
            }
            return metrics.widthPixels
        }

        fun getScreenHeight(context: Context?): Int {
            // Same as getScreenWidth, giving 0 height when the context is null.
            val metrics = DisplayMetrics().also {
                (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)
                        ?.defaultDisplay?.getMetrics(it)
            }
            return metrics.heightPixels
        }

        /**
         * Returns pixels, not dp: the width in dp is scaled and floored at 360, then multiplied
         * back by density. A 1080 px, density 3 screen gives 360 dp, scaled 126.6, so 360 is used
         * and 1080 is returned; a 2560 px, density 2 screen gives 1280 dp, scaled 450, so 900 is
         * returned.
         */
        fun getScreenWidthDp(context: Context): Float {
            val density = getDensity(context)
            var dp = getScreenWidth(context) / density
            val scaledDp = scaleDimension(dp)
            if (scaledDp > 360f) {
                dp = scaledDp
            } else {
                dp = 360f
            }
            return dp * density
        }

        fun getStatusBarHeight(context: Context?): Int {
            var result = 0
            context?.let {
                // Looks up the platform's own dimension by name; getIdentifier returns 0 when it
                // does not exist, leaving the result at 0.
                val resourceId = it.resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    result = it.resources.getDimensionPixelSize(resourceId)
                }
            }
            return result
        }

        fun openPhotoViewer(activity: Activity, leadItems: List<LeadItem>, currentNews: News, byLine: String) {
            val intent = Intent(activity, PhotoViewerActivity::class.java).apply {
                putExtra("newsTitle", currentNews.title ?: "")
                // The list must be Serializable at runtime, otherwise this cast throws before the
                // activity starts.
                putExtra("leadItem", leadItems as Serializable)
                putExtra("sectionName", currentNews.showsInSection)
                putExtra("newsId", currentNews.id ?: "")
                putExtra("newsByLine", byLine)
                putExtra("newsUrlKey", currentNews.url)
            }
            activity.startActivity(intent)
            // Called right after startActivity so the custom enter animation applies to the photo
            // viewer transition.
            activity.overridePendingTransition(R.anim.expand_in, R.anim.no_change)
        }

        fun getShareLabel(packageName: String): String {
            return when (packageName) {
                "com.facebook.katana" -> "Share Facebook"
                "com.twitter.android" -> "Share Twitter"
                "com.android.email" -> "Share Email"
                "com.google.android.gm" -> "Share Gmail"
                "com.google.android.apps.plus" -> "Share Google+"
                "com.android.mms" -> "Share Email"
                else -> "Share ${packageName}"
            }
        }

        fun saveEeditionJwtToken(context: Context, jwt: String) {
            SharedPrefsFactory.createPreferences(context, "preference-eedition-jwt-token")
                    .putValue("key-eedition-jwt-token", jwt)
        }

        fun shareStory(activity: Activity, text: String, currentSectionTitle: String,
                       storyTitle: String, params: Map<String, String>) {

            // Reports the share event to Apptentive before any intent is resolved, so it fires
            // even when no share target exists.
            Apptentive.engage(activity, "share_story")

            val targetShareIntents = ArrayList<Intent>()
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
            }
            // Finds every activity that accepts plain-text ACTION_SEND; when none are found the
            // method returns without starting anything.
            val resolveInfos = activity.packageManager.queryIntentActivities(shareIntent, 0)

            if (resolveInfos.isNotEmpty()) {
                for (info in resolveInfos) {
                    val targetedShare = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // One targeted intent per resolved package, listed as initial choices in
                        // the picker.
                        `package` = info.activityInfo.packageName.toLowerCase()
                    }
                    targetShareIntents.add(targetedShare)
                }

                val chooserIntent = Intent().apply {
                    action = Intent.ACTION_PICK_ACTIVITY
                    putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.share_story_title))
                    putExtra(Intent.EXTRA_INTENT, shareIntent)
                    putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toTypedArray())
                    shareIntent.putExtra("currentSectionTitle", currentSectionTitle)
                    shareIntent.putExtra("storyTitle", storyTitle)
                    // The map is copied into a HashMap so it can be stored as a Serializable
                    // extra.
                    shareIntent.putExtra("params", HashMap(params))
                }

                activity.startActivityForResult(chooserIntent, 200)
            }
        }

        fun isOnboardingScreenShown(context: Context): Boolean {
            return SharedPrefsFactory.createPreferences(context, "preference-onboarding-screen")
                .preferences.getBoolean("key-onboarding-screen", false)
        }

        fun setOnboardingScreenShown(context: Context, isOnboardingScreenShown: Boolean) {
            SharedPrefsFactory.createPreferences(context, "preference-onboarding-screen")
                .putValue("key-onboarding-screen", isOnboardingScreenShown)
        }

        fun areNotificationsEnabled(context: Context): Boolean {
            val builtNotificationManager = NotificationManagerCompat.from(context)
            return builtNotificationManager.areNotificationsEnabled()
        }

        fun getPageLevel(sectionName: String, isFullScreen: Boolean = false): OmnitureService.PageLevel {
            return when {
                // The section name is compared case-insensitively, so "Home" or "HOME" also count.
                // For example "home" with isFullScreen false gives Home, any non-empty name full
                // screen gives Story, and an empty name always gives Other.
                sectionName.equals("home", true) && !isFullScreen -> OmnitureService.PageLevel.Home
                sectionName.isNotEmpty() && !isFullScreen -> OmnitureService.PageLevel.Section
                sectionName.isNotEmpty() && isFullScreen -> OmnitureService.PageLevel.Story
                else -> OmnitureService.PageLevel.Other
            }
        }

        /**
         * Returns whether to show the prompt; onShowMarketPrompt, when given, is invoked only in
         * the fresh-install and version-changed branches, never when the result comes from the
         * onboarding flag alone.
         */
        fun shouldShowMarketPrompt(context: Context, marketType: MarketType, isVolunteered: Boolean = false,
                                   isUserLoggedIn: Boolean = false,
                                   onShowMarketPrompt: (() -> Unit)? = null): Boolean {
            return when (marketType) {
                MarketType.CORE -> {
                    // For CORE a logged-in user, or one whose prompt was not volunteered, never
                    // gets a prompt.
                    if (isUserLoggedIn || !isVolunteered) {
                        false
                    } else {
                        when {
                            // Checks run in order: fresh install with onboarding not yet shown,
                            // then a version change, then onboarding not yet shown; the first
                            // match decides.
                            isFreshInstall(context) && !isOnboardingScreenShown(context) -> {
                                onShowMarketPrompt?.invoke()
                                true
                            }
                            // hasVersionChanged does not store the new code, so this branch keeps
                            // matching until saveAppVersionCode is called.
                            hasVersionChanged(context) -> {
                                onShowMarketPrompt?.invoke()
                                true
                            }
                            !isOnboardingScreenShown(context) -> true
                            else -> false
                        }
                    }
                }
                MarketType.NICHE -> {
                    // NICHE ignores isVolunteered; only a logged-in user is excluded up front.
                    if (isUserLoggedIn) {
                        false
                    } else {
                        when {
                            // A fresh install runs the callback and returns false here, before the
                            // version and onboarding checks are reached.
                            isFreshInstall(context) -> {
                                onShowMarketPrompt?.invoke()
                                false
                            }
                            hasVersionChanged(context) -> {
                                onShowMarketPrompt?.invoke()
                                true
                            }
                            !isOnboardingScreenShown(context) -> true
                            else -> false
                        }
                    }
                }
            }
        }

        fun isRestricted(): Boolean {
            return false
        }
    }
}
