/*
 * Seeds ActivityManager's memory info and StatFs figures for external storage, then checks
 * SerializableSystemInfo's string map. Memory values pass through as whole numbers, the heap size
 * comes from Runtime.maxMemory, and disk sizes are block counts times ShadowStatFs.BLOCK_SIZE,
 * written as Doubles.
 */
package com.welbera.openbanking.system_info

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class SystemInfoTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun snapshotsMemoryAndDisk() {
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 1_500_000_000 })
        // The storage has 1000 blocks in total, 400 free and 300 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300)
        val system = SerializableSystemInfo(context).toJson()
        assertEquals("4000000000", system["totalPhysicalMemory"])
        assertEquals("1500000000", system["totalFreePhysicalMemory"])
        assertEquals(Runtime.getRuntime().maxMemory().toString(), system["virtualMemorySize"])
        // The product is a Double, so the expected text ends in ".0".
        assertEquals((1000.0 * ShadowStatFs.BLOCK_SIZE).toString(), system["totalDiskSpace"])
        // Free disk space is built from the 300 available blocks, not the 400 free ones.
        assertEquals((300.0 * ShadowStatFs.BLOCK_SIZE).toString(), system["totalFreeDiskSpace"])
    }
}
