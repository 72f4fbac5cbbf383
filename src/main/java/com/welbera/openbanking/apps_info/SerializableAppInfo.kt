/*
 * Captures one package's metadata as strings when the object is built and converts it to and from
 * a flat eleven-key map. Every property is filled from the PackageInfo and its ApplicationInfo at
 * construction. fromJson overwrites the same fields from a map, and toJson writes them back under
 * the same keys, so the two must keep matching key names.
 */
package com.welbera.openbanking.apps_info

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build

class SerializableAppInfo(
    val packageInfo: PackageInfo,
    var _name: String,
    val context: Context
) {
    val appInfo = packageInfo.applicationInfo
    var _versionCode: String = packageInfo.versionCode.toString()
    var _versionName: String = packageInfo.versionName ?: ""
    var _packageName: String = appInfo.packageName ?: ""
    /**
     * getCategory reads appInfo and context, which are initialized above, so this property must
     * stay after them in declaration order.
     */
    var _category: String = getCategory()
    /**
     * Unlike the fields around it, sourceDir has no empty-string fallback.
     */
    var _apkFilePath: String = appInfo.sourceDir
    var _installTimeMillis: String = packageInfo.firstInstallTime.toString()
    var _updateTimeMillis: String = packageInfo.lastUpdateTime.toString()
    var _dataDir: String = appInfo.dataDir ?: ""
    var _enabled: String = appInfo.enabled.toString()
    var _systemApp: String = isSystemApp(packageInfo = packageInfo).toString()

    private fun getCategory(): String {
        // Category titles are looked up only from API 26 (O). On older devices, or when the lookup
        // returns null, the fixed text "ApplicationCategory.undefined" is used.
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApplicationInfo.getCategoryTitle(context, appInfo.category)?.toString()
        } else {
            null
        }) ?: "ApplicationCategory.undefined"
    }

    /**
     * No key is required. A missing key becomes the literal text "null", because toString on a
     * null String? yields "null".
     */
    fun fromJson(json: Map<String, String>) {
        _name = json["name"].toString()
        _versionCode = json["versionCode"].toString()
        _versionName = json["versionName"].toString()
        _packageName = json["packageName"].toString()
        _category = json["category"].toString()
        _apkFilePath = json["apkFilePath"].toString()
        _installTimeMillis = json["installTimeMillis"].toString()
        _updateTimeMillis = json["updateTimeMillis"].toString()
        _dataDir = json["dataDir"].toString()
        _enabled = json["enabled"].toString()
        _systemApp = json["systemApp"].toString()
    }

    fun toJson(): Map<String, String> {
        return mapOf(
            "name" to _name,
            "versionCode" to _versionCode,
            "versionName" to _versionName,
            "packageName" to _packageName,
            "category" to _category,
            "apkFilePath" to _apkFilePath,
            "installTimeMillis" to _installTimeMillis,
            "updateTimeMillis" to _updateTimeMillis,
            "dataDir" to _dataDir,
            "enabled" to _enabled,
            "systemApp" to _systemApp
        )
    }
}
