/*
 * Captures device memory, process heap and external-storage figures as strings at construction and
 * copies them to or from a string map under the same seven keys.
 */
package com.welbera.openbanking.system_info

import android.app.ActivityManager
import android.content.Context

class SerializableSystemInfo(
    context: Context
) {
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val memoryInfo = ActivityManager.MemoryInfo()
    private val runtimeInfo = Runtime.getRuntime()

    var totalPhysicalMemory: String = ""
    var totalFreePhysicalMemory: String = ""
    var totalVirtualMemory: String = ""
    var totalFreeVirtualMemory: String = ""
    var virtualMemorySize: String = ""
    var totalDiskSpace: String = ""
    var totalFreeDiskSpace: String = ""

    init {
        // getMemoryInfo fills memoryInfo in place, so it must run before totalMem and availMem are
        // read.
        activityManager.getMemoryInfo(memoryInfo)

        totalPhysicalMemory = memoryInfo.totalMem.toString()
        totalFreePhysicalMemory = memoryInfo.availMem.toString()

        // Runtime figures cover this process's heap, not the device: allocated heap, its free
        // part, and below, the heap ceiling.
        totalVirtualMemory = runtimeInfo.totalMemory().toString()
        totalFreeVirtualMemory = runtimeInfo.freeMemory().toString()

        virtualMemorySize = runtimeInfo.maxMemory().toString()

        // The disk helpers return Double, so these read e.g. 6.4E10 for 64,000,000,000 bytes, not
        // plain digits like the Long memory fields.
        totalDiskSpace = getTotalDiskSpace().toString()
        totalFreeDiskSpace = getFreeDiskSpace().toString()
    }

    /**
     * A missing key yields the text "null", since toString on a null value returns that.
     */
    fun fromJson(json: Map<String, String>) {
        totalPhysicalMemory = json["totalPhysicalMemory"].toString()
        totalFreePhysicalMemory = json["totalFreePhysicalMemory"].toString()

        totalVirtualMemory = json["totalVirtualMemory"].toString()
        totalFreeVirtualMemory = json["totalFreeVirtualMemory"].toString()

        virtualMemorySize = json["virtualMemorySize"].toString()

        totalDiskSpace = json["totalDiskSpace"].toString()
        totalFreeDiskSpace = json["totalFreeDiskSpace"].toString()
    }

    fun toJson(): Map<String, String> = mapOf(
        "totalPhysicalMemory" to totalPhysicalMemory,
        "totalFreePhysicalMemory" to totalFreePhysicalMemory,
        "totalVirtualMemory" to totalVirtualMemory,
        "totalFreeVirtualMemory" to totalFreeVirtualMemory,
        "virtualMemorySize" to virtualMemorySize,
        "totalDiskSpace" to totalDiskSpace,
        "totalFreeDiskSpace" to totalFreeDiskSpace
    )
}
