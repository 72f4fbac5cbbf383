/*
 * Lists installed packages as maps of strings. getInstalledApps filters each package by the system
 * flag in isSystemApp and, if asked, by whether it has a launch intent. Each package that passes
 * is wrapped in SerializableAppInfo and returned as its toJson map.
 */
package com.welbera.openbanking.apps_info

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

@SuppressLint("RestrictedApi")
fun getInstalledApps(
    includeSystemApps: Boolean,
    includeAppIcons: Boolean,
    onlyAppsWithLaunchIntent: Boolean,
    context: Context
): List<Map<String, String>>? {
    val packageManager = context.packageManager
    val packs = packageManager.getInstalledPackages(0)
    // mapNotNull drops every package whose lambda yields null, so excluded packages leave no gaps
    // and the list holds only apps that passed both filters.
    return packs.mapNotNull { packageInfo ->
        if (includeSystemApps || !isSystemApp(packageInfo)) {
            if (onlyAppsWithLaunchIntent && packageManager.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                return@mapNotNull null
            }
            val app = SerializableAppInfo(
                packageInfo,
                packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                context
            )
            app.toJson()
        } else {
            null
        }
    }
}

internal fun isSystemApp(packageInfo: PackageInfo): Boolean {
    return (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
}
