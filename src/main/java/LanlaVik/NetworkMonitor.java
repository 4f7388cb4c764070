/*
 * Registers one callback with the Android ConnectivityManager and forwards its events to
 * NetworkEvents: a network becoming available, a network being lost, and changes to link
 * properties or capabilities, both reported as a network change. register and unregister share the
 * static instance, so repeated register calls add no second callback, and unregister does nothing
 * until register has run.
 */
package LanlaVik;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.ContextHolder;

/**
 * Triggers notifications whenever the network changes.
 */
@TargetApi(21)
public class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    /**
     * Non-null exactly while the callback is registered with the system.
     */
    private static NetworkMonitor instance;

    /**
     * Enable listening to network changes.
     */
    public static void register() {
        if (instance == null) {
            instance = new NetworkMonitor();
            final ConnectivityManager manager =  (ConnectivityManager)
                    ContextHolder.getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No criteria are added, so the request keeps the builder's default capabilities.
            final NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            manager.registerNetworkCallback(networkRequest, instance);
        }
    }

    /**
     * Stop listening to network changes.
     */
    public static void unregister() {
        if (instance != null) {
            final ConnectivityManager manager = (ConnectivityManager)
                    ContextHolder.getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(instance);
            // Cleared after unregistering so a later register call builds and registers a fresh
            // callback.
            instance = null;
        }
    }

    @Override
    public void onAvailable(Network network) {
        NetworkEvents.onNetworkAvailable();
    }

    @Override
    public void onLost(Network network) {
        NetworkEvents.onNetworkLost();
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        NetworkEvents.onNetworkChanged();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // Capability changes are reported the same way as link property changes.
        NetworkEvents.onNetworkChanged();
    }
}
