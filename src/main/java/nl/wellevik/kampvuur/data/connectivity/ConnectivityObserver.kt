/*
 * Publishes whether the device has a validated internet network as a StateFlow, updated by a
 * ConnectivityManager callback registered once at construction. The callback keeps a set of
 * networks currently counted as validated, and online means that set is not empty. isMetered
 * instead asks the manager each time it is read.
 */
package nl.wellevik.kampvuur.data.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Volgt de netwerkstatus als Flow.
 */
class ConnectivityObserver(context: Context) {
    /**
     * Starts as true, so collectors see online until a callback fires, and it stays true when no
     * manager exists.
     */
    private val _isOnline = MutableStateFlow(true)
    fun isOnline(): StateFlow<Boolean> = _isOnline

    // Null wanneer het systeem geen ConnectivityManager levert; dan gedragen we ons standaard online.
    private val connectivityManager: ConnectivityManager? =
        context.applicationContext.getSystemService(ConnectivityManager::class.java)

    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()

        // Tracking each network separately means losing one of two validated networks leaves one
        // in the set, so the state stays online.
        val validatedNetworks = mutableSetOf<Network>()
        connectivityManager?.registerNetworkCallback(
            request,
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    validatedNetworks.add(network)
                    _isOnline.value = true
                }

                override fun onLost(network: Network) {
                    validatedNetworks.remove(network)
                    _isOnline.value = validatedNetworks.isNotEmpty()
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    capabilities: NetworkCapabilities,
                ) {
                    // A network can lose or regain validation without onLost, so the set is
                    // updated here too.
                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        validatedNetworks.add(network)
                    } else {
                        validatedNetworks.remove(network)
                    }
                    _isOnline.value = validatedNetworks.isNotEmpty()
                }
            },
        )
    }

    /** Of het actieve netwerk "tariefgebonden" is (bijvoorbeeld mobiele data). */
    val isMetered: Boolean
        get() = connectivityManager?.isActiveNetworkMetered ?: false
}
