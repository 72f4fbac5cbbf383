/*
 * Checks that the app, battery and system snapshots round-trip through fromJson and toJson.
 * Whatever keys toJson reports are filled with values, fed back and must come out unchanged.
 * restorers builds fresh snapshots on each call and pairs their bound methods, so one loop treats
 * all three types alike.
 */
package com.welbera.openbanking

import android.content.Context
import com.welbera.openbanking.apps_info.SerializableAppInfo
import com.welbera.openbanking.battery_info.SerializableBattery
import com.welbera.openbanking.system_info.SerializableSystemInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnapshotRestoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Each snapshot's fromJson, and the map that its toJson then shows. */
    private fun restorers(): List<Pair<(Map<String, String>) -> Unit, () -> Map<String, String?>>> {
        // The own package's sourceDir is set before SerializableAppInfo reads its package info.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.sourceDir = "/data/app/own.apk"
        val app = SerializableAppInfo(context.packageManager.getPackageInfo(context.packageName, 0), "Own", context)
        val battery = SerializableBattery(context)
        val system = SerializableSystemInfo(context)
        return listOf(app::fromJson to app::toJson, battery::fromJson to battery::toJson, system::fromJson to system::toJson)
    }

    @Test
    fun restoresEachSnapshotFromItsMap() {
        for ((fromJson, toJson) in restorers()) {
            // For example, "batteryLevel" maps to "stored batteryLevel". Every value is distinct,
            // so a key that fromJson ignores or mixes up shows as a mismatch.
            val stored = toJson().keys.associateWith { "stored $it" }
            fromJson(stored)
            assertEquals(stored, toJson())
        }
    }

    @Test
    fun aMissingKeyIsStoredAsTheTextNull() {
        for ((fromJson, toJson) in restorers()) {
            // An empty map leaves every key unset, and toJson then shows each one as the
            // four-letter text "null", not a Kotlin null.
            fromJson(emptyMap())
            assertEquals(toJson().keys.associateWith { "null" }, toJson())
        }
    }
}
