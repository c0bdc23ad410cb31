/*
 * Keeps one broadcast receiver for Wi-Fi network state changes registered exactly while at least
 * one listener of either kind is attached. Every add or remove calls update, which registers or
 * unregisters the receiver on the application context and records this in receiving. On each
 * broadcast the receiver asks ZoomyWifiManager for the connected point and passes the event to
 * copies of the listener lists.
 */
package com.obnelio.wifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.obnelio.wifi.callback.WifiMonitorListener;
import com.obnelio.wifi.listener.WifiConnectionListener;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the system's Wi-Fi connection broadcasts while anyone listens: monitor listeners get
 * each state with the SSID, connection listeners each connection with the connected network.
 * Registering twice or unregistering a stranger changes nothing.
 */
public class WifiStateMonitor {
    private final Context context;
    private final List<WifiMonitorListener> monitorListeners = new ArrayList<>();
    private final List<WifiConnectionListener> connectionListeners = new ArrayList<>();
    private boolean receiving;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that carry no NetworkInfo in this extra are dropped.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            // The connected point is read once per broadcast and shared by both listener kinds. It
            // comes from ZoomyWifiManager, not from the intent.
            ConnectAccessPoint ap = ZoomyWifiManager.getInstance(context).getConnectedAccessPoint();
            // Looping over copies lets listeners unregister themselves inside the callback.
            for (WifiMonitorListener listener : new ArrayList<>(monitorListeners)) {
                // The state is passed as the enum name, e.g. "CONNECTING" or "CONNECTED".
                listener.onStateChanged(info.getDetailedState().name(), ap.getName());
            }
            if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                for (WifiConnectionListener listener : new ArrayList<>(connectionListeners)) {
                    listener.onWifiConnected(ap);
                }
            }
        }
    };

    public WifiStateMonitor(Context context) {
        // The receiver is registered on the application context, so its registration is not tied
        // to the caller's activity.
        this.context = context.getApplicationContext();
    }

    public void register(WifiMonitorListener listener) {
        if (!monitorListeners.contains(listener)) monitorListeners.add(listener);
        update();
    }

    public void unregister(WifiMonitorListener listener) {
        monitorListeners.remove(listener);
        update();
    }

    public void addListener(WifiConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
        update();
    }

    public void removeListener(WifiConnectionListener listener) {
        connectionListeners.remove(listener);
        update();
    }

    private void update() {
        // Listeners of both kinds count, so the receiver stays while any listener of either kind
        // remains.
        boolean wanted = !monitorListeners.isEmpty() || !connectionListeners.isEmpty();
        if (wanted && !receiving) {
            // This broadcast is sticky, so registering for the first listener may deliver the
            // current state at once.
            context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } else if (!wanted && receiving) {
            context.unregisterReceiver(receiver);
        }
        // receiving mirrors the registration, so unregisterReceiver, which throws for a receiver
        // that is not registered, is called only after a registration.
        receiving = wanted;
    }
}
