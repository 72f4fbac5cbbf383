/*
 * Feeds battery state to SerializableBattery through a sticky ACTION_BATTERY_CHANGED broadcast,
 * BatteryManager's charge counter and PowerManager's power-save flag, then checks the strings it
 * maps these to. The power-save tests change Build's manufacturer to walk the maker-specific
 * paths. For Samsung a settings value overrides PowerManager, while for Huawei and Xiaomi only
 * their own settings count. powerSaveMode builds a new snapshot on each call, so each assertion
 * sees the settings as they stand at that moment.
 */
package com.welbera.openbanking.battery_info

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.PowerManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class BatteryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The level is always 55, so only the status and health vary between tests.
     */
    private fun sendBattery(status: Int, health: Int) = context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 55)
        .putExtra(BatteryManager.EXTRA_STATUS, status)
        .putExtra(BatteryManager.EXTRA_HEALTH, health)
        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"))

    private fun powerSaveMode() = SerializableBattery(context).isInBatterySaveMode

    @Test
    fun snapshotsTheBattery() {
        // FULL is reported as "full", HEALTH_GOOD as "good", and the charge counter as
        // batteryCapacity.
        sendBattery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD)
        shadowOf(context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2_400_000)
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        assertEquals(mapOf(
            "batteryLevel" to "55",
            "batteryState" to "full",
            "isInBatterySaveMode" to "true",
            "health" to "good",
            "batteryCapacity" to "2400000",
            "technology" to "Li-ion"
        ), SerializableBattery(context).toJson())
    }

    @Test
    fun notChargingIsDischargingAndAnUnlistedHealthIsUnknown() {
        // NOT_CHARGING is reported as "discharging", and 99 matches no health constant, so health
        // falls back to "unknown".
        sendBattery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 99)
        val battery = SerializableBattery(context)
        assertEquals("discharging", battery.batteryState)
        assertEquals("unknown", battery.health)
    }

    @Test
    fun noBatteryBroadcastGivesUnknown() {
        // Without any broadcast, batteryLevel is the text "null" while technology is a real null.
        val battery = SerializableBattery(context).toJson()
        assertEquals("unknown", battery["batteryState"])
        assertEquals("unknown", battery["health"])
        assertEquals("null", battery["batteryLevel"])
        assertEquals(null, battery["technology"])
    }

    @Test
    fun samsungReadsItsSettingElsePowerManager() {
        // With no psm_switch setting, Samsung falls back to PowerManager's true. Once psm_switch
        // is "0", it reports false even though PowerManager still says true.
        ShadowBuild.setManufacturer("Samsung")
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        assertEquals("true", powerSaveMode())
        Settings.System.putString(context.contentResolver, "psm_switch", "0")
        assertEquals("false", powerSaveMode())
    }

    @Test
    fun huaweiAndXiaomiReadTheirSettingsElseUnknown() {
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        // PowerManager's true is ignored for these makers. Without their setting the result is
        // "null", and only HUAWEI's SmartModeStatus of 4 or Xiaomi's POWER_SAVE_MODE_OPEN of 1
        // gives "true".
        for ((maker, setting, on) in listOf(Triple("HUAWEI", "SmartModeStatus", 4), Triple("Xiaomi", "POWER_SAVE_MODE_OPEN", 1))) {
            ShadowBuild.setManufacturer(maker)
            assertEquals("null", powerSaveMode())
            Settings.System.putInt(context.contentResolver, setting, on)
            assertEquals("true", powerSaveMode())
        }
    }
}
