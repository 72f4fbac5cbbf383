/*
 * Snapshots device facts when constructed and turns them into a string-keyed map in toJson. Values
 * come once from Build constants, the secure ANDROID_ID setting, the package manager's system
 * features and the default display. Properties are initialized top to bottom, so the display size
 * is read before height and width copy it. Later writes to the public vars are the only way the
 * values change.
 */
package com.welbera.openbanking.device_info

import android.content.Context
import android.content.pm.FeatureInfo
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.Display
import android.view.WindowManager

class SerializedDeviceInfo(context: Context) {

    /**
     * Nested map that toJson places whole under the version key; the security patch level sits
     * under the key securityPath as written.
     */
    var version: Map<String, Any> = mapOf(
        "baseOS" to Build.VERSION.BASE_OS,
        "codename" to Build.VERSION.CODENAME,
        "incremental" to Build.VERSION.INCREMENTAL,
        "previewSdkInt" to Build.VERSION.PREVIEW_SDK_INT,
        "release" to Build.VERSION.RELEASE,
        "sdkInt" to Build.VERSION.SDK_INT,
        "securityPath" to Build.VERSION.SECURITY_PATCH
    )

    var board: String = Build.BOARD
    var bootloader: String? = Build.BOOTLOADER
    var brand: String? = Build.BRAND
    var device: String? = Build.DEVICE
    var display: String? = Build.DISPLAY
    var fingerprint: String? = Build.FINGERPRINT
    var hardware: String? = Build.HARDWARE
    var host: String? = Build.HOST
    var id: String? = Build.ID
    var manufacturer: String? = Build.MANUFACTURER
    var model: String? = Build.MODEL
    var product: String? = Build.PRODUCT
    var supported32BitAbis = Build.SUPPORTED_32_BIT_ABIS
    var supported64BitAbis = Build.SUPPORTED_64_BIT_ABIS
    var supportedAbis = Build.SUPPORTED_ABIS
    var tags: String? = Build.TAGS
    var type: String? = Build.TYPE
    /**
     * Negation of isEmulator, which reads only Build constants, so it does not depend on the
     * properties around it being initialized.
     */
    var isPhysicalDevice: Boolean = !isEmulator()
    var androidId: String? = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )
    var systemFeatures: Array<FeatureInfo> = context.packageManager.systemAvailableFeatures

    /**
     * Must stay above height and width, because their initializers read it and property
     * initializers run in declaration order.
     */
    private val size: Point = getDisplaySize(context)

    var height: Int = size.y

    var width: Int = size.x

    private fun getDisplaySize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val size = Point()
        // On API 11 and later getSize fills the Point; otherwise the older width and height
        // getters are copied into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size)
            width = size.x
            height = size.y
        } else {
            size.x = display.width
            size.y = display.height
        }
        return size
    }

    /**
     * Builds a new map on each call from the current var values. Arrays become bracketed,
     * comma-separated strings, so the ABIs arm64-v8a and armeabi-v7a give [arm64-v8a, armeabi-v7a]
     * and an empty array gives [].
     */
    fun toJson(): Map<String, Any?> {
        return mapOf(
            "version" to version,
            "board" to board,
            "bootloader" to bootloader,
            "brand" to brand,
            "device" to device,
            "display" to display,
            "fingerprint" to fingerprint,
            "hardware" to hardware,
            "host" to host,
            "id" to id,
            "manufacturer" to manufacturer,
            "model" to model,
            "product" to product,
            "supported32BitAbis" to supported32BitAbis.joinToString(", ", "[", "]"),
            "supported64BitAbis" to supported64BitAbis.joinToString(", ", "[", "]"),
            "supportedAbis" to supportedAbis.joinToString(", ", "[", "]"),
            "tags" to tags,
            "type" to type,
            "isPhysicalDevice" to isPhysicalDevice,
            "androidId" to androidId,
            "systemFeatures" to systemFeatures.joinToString(", ", "[", "]"),
            "height" to height,
            "width" to width
        )
    }

    // Matches build properties against known emulator signatures.
    private fun isEmulator(): Boolean {
        // Checks run in order and the first match returns true; this one needs both brand and
        // device to start with generic.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            return true
        else if (Build.FINGERPRINT.startsWith("generic"))
            return true
        else if (Build.FINGERPRINT.startsWith("unknown"))
            return true
        else if (Build.HARDWARE.contains("goldfish"))
            return true
        else if (Build.HARDWARE.contains("ranchu"))
            return true
        else if (Build.MODEL.contains("google_sdk"))
            return true
        else if (Build.MODEL.contains("Emulator"))
            return true
        else if (Build.MODEL.contains("Android SDK built for x86"))
            return true
        else if (Build.MANUFACTURER.contains("Genymotion"))
            return true
        else if (Build.PRODUCT.contains("sdk_google"))
            return true
        else if (Build.PRODUCT.contains("google_sdk"))
            return true
        else if (Build.PRODUCT.contains("sdk"))
            // Any product containing sdk stops here, so sdk_gphone64_arm64 returns true at this
            // check.
            return true
        else if (Build.PRODUCT.contains("sdk_x86"))
            return true
        else return if (Build.PRODUCT.contains("sdk_gphone64_arm64"))
            true
        else if (Build.PRODUCT.contains("vbox86p"))
            true
        else if (Build.PRODUCT.contains("emulator"))
            true
        else
            Build.PRODUCT.contains("simulator")
    }
}
