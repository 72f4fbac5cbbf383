/*
 * Maps the active connection to one of five string labels. On API 23 and later it checks the
 * active network's transports in a fixed priority order; older devices, and transports matching
 * none of the four checks, fall back to the legacy network-info type.
 */
package com.welbera.openbanking.network_info

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

const val CONNECTIVITY_NONE: String = "none"
const val CONNECTIVITY_WIFI: String = "wifi"
const val CONNECTIVITY_MOBILE: String = "mobile"
const val CONNECTIVITY_ETHERNET: String = "ethernet"
const val CONNECTIVITY_BLUETOOTH: String = "bluetooth"

fun getNetworkType(context: Context): String {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager.activeNetwork
        // No capabilities, as when there is no active network, ends with none at once without
        // trying the legacy path.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)?: return CONNECTIVITY_NONE
        // Order sets priority, so a network carrying both Wi-Fi and cellular is reported as wifi.
        when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return CONNECTIVITY_WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return CONNECTIVITY_ETHERNET
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return CONNECTIVITY_MOBILE
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> return CONNECTIVITY_BLUETOOTH
        }
    }
    // Unknown transports fall back to the legacy network info
    return when (connectivityManager.activeNetworkInfo?.run {
        // run is inline, so this return exits getNetworkType with none; a null activeNetworkInfo
        // gives a null subject, which lands in else.
        if(!isConnected) return CONNECTIVITY_NONE
        type
    }) {
        ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> CONNECTIVITY_WIFI
        ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI -> CONNECTIVITY_MOBILE
        ConnectivityManager.TYPE_BLUETOOTH -> CONNECTIVITY_BLUETOOTH
        ConnectivityManager.TYPE_ETHERNET -> CONNECTIVITY_ETHERNET
        else -> CONNECTIVITY_NONE
    }
}
