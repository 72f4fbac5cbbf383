/*
 * Takes a one-time snapshot of battery state as strings from the sticky battery-changed broadcast
 * and BatteryManager, and converts it to and from a flat map. Property initializers run in
 * declaration order, so batteryStatus and batteryManager must stay above the fields that read
 * them.
 */
package com.welbera.openbanking.battery_info

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

class SerializableBattery(
    context: Context
) {
    /**
     * Registering a null receiver returns the last sticky broadcast without subscribing, so
     * nothing has to be unregistered. The result can be null.
     */
    private val batteryStatus: Intent? =
        context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
    private val batteryManager: BatteryManager =
        context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    /**
     * With no intent, the safe call yields null and toString gives "null". An intent without the
     * level extra gives "-1". The value is raw EXTRA_LEVEL and is not divided by EXTRA_SCALE.
     */
    var batteryLevel: String = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).toString()
    var batteryState: String = convertBatteryStatus(
        batteryStatus?.getIntExtra(
            BatteryManager.EXTRA_STATUS,
            BatteryManager.BATTERY_STATUS_UNKNOWN
        )
    )
    var isInBatterySaveMode: String = isInPowerSaveMode(context).toString()
    var health: String? = convertBatteryHealth(
        batteryStatus?.getIntExtra(
            BatteryManager.EXTRA_HEALTH,
            BatteryManager.BATTERY_HEALTH_UNKNOWN
        )
    )
    /**
     * This is read from BatteryManager rather than the broadcast, so it does not depend on
     * batteryStatus being present.
     */
    var batteryCapacity: String? =
        batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER).toString()
    var technology: String? =
        batteryStatus?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)

    /**
     * Missing keys become the literal text "null", even for the nullable health, batteryCapacity
     * and technology fields.
     */
    fun fromJson(json: Map<String, String>) {
        batteryLevel = json["batteryLevel"].toString()
        batteryState = json["batteryState"].toString()
        isInBatterySaveMode = json["isInBatterySaveMode"].toString()
        health = json["health"].toString()
        batteryCapacity = json["batteryCapacity"].toString()
        technology = json["technology"].toString()
    }

    fun toJson(): Map<String, String?> {
        return mapOf(
            "batteryLevel" to batteryLevel,
            "batteryState" to batteryState,
            "isInBatterySaveMode" to isInBatterySaveMode,
            "health" to health,
            "batteryCapacity" to batteryCapacity,
            "technology" to technology,
        )
    }
}
