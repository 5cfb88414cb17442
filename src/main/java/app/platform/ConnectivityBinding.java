/*
 * Holds the connectivity state that the connectivity_detector channel reports. It registers a
 * ConnectivityCallback as the default network callback; the callback keeps the state here and
 * sends each change to the Dart side as onConnectivityChanged on the given channel.
 */
package app.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import network.ConnectivityCallback;

public final class ConnectivityBinding {
    public final Object connectivityManager;
    public final Object networkCallback;
    public final MethodChannel channel;
    public volatile NetworkCapabilities capabilities;

    public ConnectivityBinding(Context context, MethodChannel channel) {
        this.channel = channel;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.connectivityManager = manager;
        this.capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        ConnectivityCallback callback = new ConnectivityCallback(this);
        this.networkCallback = callback;
        manager.registerDefaultNetworkCallback(callback);
    }

    /** connected, plus the transports of the default network: wifi, cellular, ethernet, vpn. */
    public Map<String, Object> currentState() {
        NetworkCapabilities caps = capabilities;
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("connected", caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        state.put("wifi", caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
        state.put("cellular", caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        state.put("ethernet", caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        state.put("vpn", caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        return state;
    }
}
