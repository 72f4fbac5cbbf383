/*
 * Reports whether the device is in power-saving mode and maps BatteryManager status and health
 * codes to lowercase strings. isInPowerSaveMode matches the lowercased manufacturer name to one of
 * three helpers that read vendor-specific system settings, and uses PowerManager for every other
 * device. The two integer-setting helpers return null when their setting is absent.
 */
package com.welbera.openbanking.battery_info

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import java.util.Locale

/**
 * These are the values each vendor setting must equal to count as on: a string for the
 * "psm_switch" check and ints for the two getInt checks.
 */
private const val POWER_SAVE_MODE_SAMSUNG = "1"
private const val POWER_SAVE_MODE_XIAOMI = 1
private const val POWER_SAVE_MODE_HUAWEI = 4

internal fun isInPowerSaveMode(
    context: Context
): Boolean? {

    // 获取设备厂商
    val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())

    // 检查设备是否支持省电模式
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // Null means unknown rather than off. SerializableBattery turns it into the string "null".
        return null
    }

    // 根据设备厂商调用相应的方法
    return when (manufacturer) {
        "samsung" -> getPowerSaveModeSamsung(context)
        "huawei" -> getPowerSaveModeHuawei(context)
        "xiaomi" -> getPowerSaveModeForXiaomi(context)
        else -> {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isPowerSaveMode
        }
    }
}

private fun getPowerSaveModeSamsung(context: Context): Boolean? {
    val powerSaveMode = android.provider.Settings.System.getString(
        context.contentResolver,
        "psm_switch"
    )
    // If "psm_switch" is absent, the platform flag is used instead. Otherwise only an exact match
    // with POWER_SAVE_MODE_SAMSUNG counts as on, and any other stored value gives false. The SDK
    // check always passes here because isInPowerSaveMode has already returned for older versions.
    return if (powerSaveMode == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.isPowerSaveMode
    } else {
        POWER_SAVE_MODE_SAMSUNG == powerSaveMode
    }
}

private fun getPowerSaveModeHuawei(context: Context): Boolean? {
    val powerSaveMode = android.provider.Settings.System.getInt(
        context.contentResolver,
        "SmartModeStatus",
        -1
    )
    // -1 is the default passed to getInt, so it marks an absent setting and yields null. Any other
    // value is on only if it equals POWER_SAVE_MODE_HUAWEI.
    return if (powerSaveMode != -1) {
        POWER_SAVE_MODE_HUAWEI == powerSaveMode
    } else {
        null
    }
}

private fun getPowerSaveModeForXiaomi(context: Context): Boolean? {
    val powerSaveMode = android.provider.Settings.System.getInt(
        context.contentResolver, "POWER_SAVE_MODE_OPEN", -1
    )
    // Same rule as the other getInt helper: an absent setting gives null, and only
    // POWER_SAVE_MODE_XIAOMI counts as on.
    return if (powerSaveMode != -1) {
        POWER_SAVE_MODE_XIAOMI == powerSaveMode
    } else {
        null
    }
}

/**
 * A null status, as when no battery intent was available, and BATTERY_STATUS_UNKNOWN both fall
 * through to "unknown". Not charging is reported as "discharging".
 */
internal fun convertBatteryStatus(status: Int?): String =
    when {
        status == BatteryManager.BATTERY_STATUS_FULL -> "full"
        status == BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
        status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "discharging"
        else -> "unknown"
    }

/**
 * Unmapped codes, including null and BATTERY_HEALTH_UNKNOWN, become "unknown".
 */
internal fun convertBatteryHealth(health: Int?): String? =
    when {
        health == BatteryManager.BATTERY_HEALTH_GOOD -> "good"
        health == BatteryManager.BATTERY_HEALTH_OVERHEAT -> "overheat"
        health == BatteryManager.BATTERY_HEALTH_DEAD -> "dead"
        health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "over_voltage"
        health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "unspecified_failure"
        health == BatteryManager.BATTERY_HEALTH_COLD -> "cold"
        else -> "unknown"
    }
