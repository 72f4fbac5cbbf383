/*
 * Checks SerializedDeviceInfo's map of build, screen and identity fields on Robolectric's default
 * device, and which Build values make isPhysicalDevice false. A camera feature is added before
 * each test so that systemFeatures has a known entry. Unlike the other snapshots, this map keeps
 * typed values: sdkInt and the screen sizes are Ints, isPhysicalDevice is a Boolean and version is
 * a nested map.
 */
package com.welbera.openbanking.device_info

import android.content.Context
import android.content.pm.FeatureInfo
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun addFeature() {
        shadowOf(context.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.camera" })
    }

    private fun isPhysicalDevice() = SerializedDeviceInfo(context).toJson()["isPhysicalDevice"]

    @Test
    fun snapshotsTheDevice() {
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "armeabi-v7a"))
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val device = SerializedDeviceInfo(context).toJson()
        // 35 is the SDK this suite runs at. The height of 470 and width of 320 match Robolectric's
        // default screen.
        assertEquals(35, (device["version"] as Map<*, *>)["sdkInt"])
        assertEquals("robolectric", device["model"])
        // supportedAbis is the list's toString, not a list.
        assertEquals("[arm64-v8a, armeabi-v7a]", device["supportedAbis"])
        assertEquals(true, device["isPhysicalDevice"])
        assertEquals("9774d56d682e549c", device["androidId"])
        assertEquals(true, (device["systemFeatures"] as String).contains("android.hardware.camera"))
        assertEquals(470, device["height"])
        assertEquals(320, device["width"])
    }

    @Test
    fun emulatorSignaturesMakeTheDeviceNotPhysical() {
        // The brand "generic" alone keeps the device physical, while the device name "generic_x86"
        // makes it not physical. reset then clears both, so the hardware "ranchu" alone is shown
        // to do the same.
        ShadowBuild.setBrand("generic")
        assertEquals(true, isPhysicalDevice())
        ShadowBuild.setDevice("generic_x86")
        assertEquals(false, isPhysicalDevice())
        ShadowBuild.reset()
        ShadowBuild.setHardware("ranchu")
        assertEquals(false, isPhysicalDevice())
    }
}
