/*
 * Drives getNetworkType through Robolectric's connectivity shadow. connect sets a legacy
 * NetworkInfo, with its type and connected state, plus the capabilities of the active network. The
 * tests pin the order of decisions: a disconnected network or none at all gives "none"; otherwise
 * Wi-Fi transport wins, and a transport that is not named falls back to the legacy type.
 * DEPRECATION is suppressed for the whole file because of the legacy NetworkInfo API.
 */
@file:Suppress("DEPRECATION")

package com.welbera.openbanking.network_info

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkInfoTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Makes an active network of the legacy type, then gives it these transports. */
    private fun connect(type: Int, connected: Boolean, vararg transports: Int) {
        // DetailedState.valueOf(state.name) works because CONNECTED and DISCONNECTED carry the
        // same names in both enums.
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.valueOf(state.name), type, 0, true, state))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        // activeNetwork is read after setActiveNetworkInfo, so the capabilities attach to the
        // network just made active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun reportsTheActiveNetworksType() {
        connect(ConnectivityManager.TYPE_MOBILE, true, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("mobile", getNetworkType(context))
    }

    @Test
    fun wifiWinsOverCellularOnOneNetwork() {
        // One network carries both transports, and Wi-Fi is reported even though the legacy type
        // is mobile.
        connect(ConnectivityManager.TYPE_MOBILE, true, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("wifi", getNetworkType(context))
    }

    @Test
    fun anUnknownTransportFallsBackToTheLegacyType() {
        // VPN is not a transport that is named, so the answer comes from the legacy type
        // TYPE_WIMAX, which is expected to read as "wifi".
        connect(ConnectivityManager.TYPE_WIMAX, true, NetworkCapabilities.TRANSPORT_VPN)
        assertEquals("wifi", getNetworkType(context))
    }

    @Test
    fun aDisconnectedNetworkOrNoNetworkGivesNone() {
        connect(ConnectivityManager.TYPE_WIFI, false)
        assertEquals("none", getNetworkType(context))
        // Having no active network at all also gives "none".
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("none", getNetworkType(context))
    }
}
