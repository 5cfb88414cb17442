/*
 * Default network callback of a ConnectivityBinding: keeps the binding's capabilities current
 * and sends the new state to the Dart side on every change.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.platform.ConnectivityBinding;

public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityBinding binding;

    public ConnectivityCallback(ConnectivityBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        binding.capabilities = capabilities;
        binding.channel.invokeMethod("onConnectivityChanged", binding.currentState());
    }

    @Override
    public void onLost(Network network) {
        binding.capabilities = null;
        binding.channel.invokeMethod("onConnectivityChanged", binding.currentState());
    }
}
