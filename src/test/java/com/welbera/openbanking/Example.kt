/*
 * Builds a Robolectric application that looks like a real device, then runs each library entry
 * point against it and prints the results. giveTheDeviceWhatARealOneHas fills the shadows the
 * library reads: installed packages and a launcher activity, a system feature, a battery broadcast
 * and charge counter, the ANDROID_ID setting, memory and storage figures, and an active network.
 * run calls it before any library call, so every read sees that state. The last step overwrites a
 * fresh battery snapshot from a map, the way a host would restore stored values.
 */
package com.welbera.openbanking

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Environment
import android.provider.Settings
import com.welbera.openbanking.apps_info.getInstalledApps
import com.welbera.openbanking.battery_info.SerializableBattery
import com.welbera.openbanking.device_info.SerializedDeviceInfo
import com.welbera.openbanking.network_info.getNetworkType
import com.welbera.openbanking.system_info.SerializableSystemInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs

/**
 * How a host app calls the library, with Robolectric playing the device. Run it with the README's
 * example command; it prints each job's result and asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // This is Robolectric's application, and the shadows configured below belong to its system
        // services.
        val context: Context = RuntimeEnvironment.getApplication()
        giveTheDeviceWhatARealOneHas(context)

        // The Boolean arguments are positional. AppsInfoTest names the first includeSystemApps and
        // the third onlyAppsWithLaunchIntent, so this call leaves out system apps and keeps only
        // apps with a launcher activity. Of the packages installed below, only com.example.mail
        // has one.
        println("Installed apps: " + getInstalledApps(false, false, true, context))
        println("Battery: " + SerializableBattery(context).toJson())
        println("Device: " + SerializedDeviceInfo(context).toJson())
        println("Network: " + getNetworkType(context))
        println("Memory and disk: " + SerializableSystemInfo(context).toJson())
        // The new snapshot's device values are replaced by fromJson, so the print shows "42" and
        // "charging". As SnapshotRestoreTest shows, keys absent from the map, such as health, come
        // out as the text "null".
        val restored = SerializableBattery(context)
        restored.fromJson(mapOf("batteryLevel" to "42", "batteryState" to "charging"))
        println("Battery restored from a map: " + restored.toJson())
    }

    /**
     * The values set here are the ones the library's tests read back, so each step pairs with a
     * field in the printed output.
     */
    private fun giveTheDeviceWhatARealOneHas(context: Context) {
        val packageManager = shadowOf(context.packageManager)
        // The app's own package is listed by getInstalledApps too, as AppsInfoTest shows, so it
        // gets a sourceDir like the packages installed below. The !! requires Robolectric to have
        // registered an applicationInfo for it.
        packageManager.getInternalMutablePackageInfo(context.packageName).applicationInfo!!.sourceDir = "/data/app/own.apk"
        // Two user apps have flags 0 and one has FLAG_SYSTEM, so the system-app filter has
        // something to drop.
        for ((name, flags) in listOf("com.example.mail" to 0, "com.example.sync" to 0, "android.system.ui" to ApplicationInfo.FLAG_SYSTEM)) {
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                versionName = "1.0"
                applicationInfo = ApplicationInfo().apply {
                    packageName = name
                    this.flags = flags
                    sourceDir = "/data/app/$name.apk"
                    category = ApplicationInfo.CATEGORY_PRODUCTIVITY
                }
            })
        }
        // A MAIN/LAUNCHER filter on this activity gives com.example.mail a launch intent, and the
        // other packages have none.
        val launcher = ComponentName("com.example.mail", "com.example.mail.Main")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // This feature shows up in the device snapshot's systemFeatures.
        packageManager.addSystemAvailableFeature(FeatureInfo().apply { name = "android.hardware.camera" })

        // The broadcast is sticky, so it stays available after this call. BatteryTest shows that
        // without it, batteryState and health read "unknown".
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"))
        // The charge counter comes out as batteryCapacity, here 2400000.
        shadowOf(context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2_400_000)
        // This value is reported back as androidId.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")

        // totalMem and availMem come out as totalPhysicalMemory and totalFreePhysicalMemory.
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 1_500_000_000 })
        // The storage has 1000 blocks, 400 of them free and 300 available. SystemInfoTest shows
        // that free disk space is built from the 300 available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300)

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both the legacy NetworkInfo and the capabilities are set, because NetworkInfoTest shows
        // that getNetworkType takes the connected state and the fallback type from the first and
        // prefers the transports of the second.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // activeNetwork is read after setActiveNetworkInfo, so the Wi-Fi capabilities attach to
        // the network just made active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    }
}
