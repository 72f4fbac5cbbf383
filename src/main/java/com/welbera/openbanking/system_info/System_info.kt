/*
 * Reports external-storage space in bytes as Double, multiplying a StatFs block count by the block
 * size.
 */
package com.welbera.openbanking.system_info

import android.os.Build
import android.os.Environment
import android.os.StatFs

@Suppress("DEPRECATION")
internal fun getFreeDiskSpace(): Double {
    val stat = StatFs(Environment.getExternalStorageDirectory().path)
    // Below API 18 only int getters exist; widening one operand to Long first keeps the product
    // from overflowing Int.
    val bytesAvailable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) stat.availableBlocksLong * stat.blockSizeLong else stat.availableBlocks.toLong() * stat.blockSize
    return bytesAvailable.toDouble()
}
@Suppress("DEPRECATION")
internal fun getTotalDiskSpace(): Double {
    val stat = StatFs(Environment.getExternalStorageDirectory().path)
    val totalBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockCountLong * stat.blockSizeLong else stat.blockCount.toLong() * stat.blockSize
    return totalBytes.toDouble()
}
