/*
 * Picks one installed package that both handles web VIEW intents and exposes the Custom Tabs
 * service, and caches the choice. getPackageNameToUse asks the package manager for web handlers
 * and keeps those that also resolve the service action. It then prefers a sole candidate, then the
 * user's default browser, then the Chrome channels in a fixed order. hasSpecializedHandlers can
 * veto the default browser when some handler declares specific hosts and paths.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

/**
 * Convenience class for extracting the package name of a package that supports CustomTabs.
 */
object CustomTabsHelper {

    private val TAG = "CustomTabsHelper"

    /**
     * Only a non-null result is effectively cached; when no package qualifies this stays null and
     * the next call queries again.
     */
    private var selectedPackage: String? = null
    private val customTabsServiceAction = "android.support.customtabs.action.CustomTabsService"

    private val chromePackage = "com.android.chrome"
    private val chromeSystemPackage = "com.google.android.apps.chrome"
    private val chromeBetaPackage = "com.chrome.beta"
    private val chromeDevPackage = "com.chrome.dev"

    fun getPackageNameToUse(context: Context): String? { // Cache the selectedPackage as this could potentially be called a lot.
        if (selectedPackage != null) return selectedPackage
        val pm = context.packageManager
        // Any http URL would do here; it only asks which apps handle web links.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        // With no default browser set, this may resolve to the system chooser, whose package then
        // fails the contains check below.
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
        }
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val customTabsPackages = ArrayList<String>()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            // A browser counts only if the same package also resolves the Custom Tabs service
            // action.
            serviceIntent.action = customTabsServiceAction
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                customTabsPackages.add(info.activityInfo.packageName)
            }
        }
        when {
            customTabsPackages.isEmpty() -> selectedPackage = null
            customTabsPackages.size == 1 -> selectedPackage = customTabsPackages[0]
            !TextUtils.isEmpty(defaultViewHandlerPackageName) && !hasSpecializedHandlers(context, activityIntent)
                    && customTabsPackages.contains(defaultViewHandlerPackageName)-> selectedPackage = defaultViewHandlerPackageName
            customTabsPackages.contains(chromePackage) -> selectedPackage = chromePackage
            customTabsPackages.contains(chromeBetaPackage) -> selectedPackage = chromeBetaPackage
            customTabsPackages.contains(chromeDevPackage) -> selectedPackage = chromeDevPackage
            customTabsPackages.contains(chromeSystemPackage) -> selectedPackage = chromeSystemPackage
        }
        return selectedPackage
    }

    /**
     * Used to check whether there is a specialized handler for a given intent.
     * @param intent The intent to check with.
     * @return Whether there is a specialized handler for the given intent.
     */
    private fun hasSpecializedHandlers(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            // GET_RESOLVED_FILTER is needed so that each ResolveInfo carries the filter inspected
            // below.
            val handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER) ?: return false
            if (handlers.size == 0) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                // A handler lacking either a data authority or a data path is treated as generic,
                // not specialized.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo != null) return true
            }
        } catch (e: RuntimeException) {
            // A RuntimeException from the package manager is logged, and the method then answers
            // false.
            LogEntriesService.instance.logError(TAG, "Failed to Get Specialized Handlers for Chrome Tabs.", e.message.toString())
        }
        return false
    }
}
