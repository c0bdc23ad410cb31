/*
 * Runs the app's Wi-Fi flow around one process-wide instance. A repeating scan task and the scan
 * broadcast rebuild the sorted list from scan results, saved configurations and the service's
 * answers. connect sets target and current, and the system broadcasts then move current through
 * connecting, connected, failure or disconnect. Reaching CONNECTED starts the internet probe and,
 * for a typed password, the share; findFreeWifi fills the answers that the next list uses.
 * Background threads do the HTTP work and post results back through the main-thread handler before
 * shared state changes.
 */
package com.obnelio.wifilib.wificore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiConstant.APCheckResult;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.AccessPointListener;
import com.obnelio.wifilib.listener.ApUpdateListener;
import com.obnelio.wifilib.listener.PasswordCallback;
import com.obnelio.wifilib.listener.WifiConnectListener;
import com.obnelio.wifilib.util.WifiStateUtil;
import com.swift.free.wifi.update.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The app's way into Wi-Fi, one per process: state and switch, periodic scans merged with saved
 * networks and the password service's answers, connects, tracking of the connection from the
 * system broadcasts, the internet check, free Wi-Fi lookup and password sharing. Every listener
 * is called on the main thread.
 */
public class ZoomyWifiManager {
    /**
     * Scans repeat every 15 s while scanning is on; an attempt that has not reached CONNECTED
     * within 30 s fails with FAIL_TIMEOUT; 8 s bounds each HTTP connect and read.
     */
    private static final long SCAN_INTERVAL = 15000;
    private static final long CONNECT_TIMEOUT = 30000;
    private static final int HTTP_TIMEOUT = 8000;
    private static final int NOTIFICATION_ID = 100;
    private static final String CHANNEL_ID = "free_wifi";
    /**
     * The SSID that getConnectionInfo reports when none is known; onNetworkState treats it as no
     * SSID.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private static ZoomyWifiManager instance;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Every listener call and both timers are posted onto the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener remove itself while it is being called without breaking
     * the loop.
     */
    private final List<ApUpdateListener> apUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<PasswordCallback> passwordCallbacks = new CopyOnWriteArrayList<>();
    private final List<WifiConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<AccessPointListener> accessPointListeners = new CopyOnWriteArrayList<>();
    /** The password service's answers by BSSID: {type, password}. */
    private final Map<String, String[]> servicePasswords = new HashMap<>();

    private List<AccessPoint> accessPoints = new ArrayList<>();
    /**
     * Never null: an empty point with a null state stands for no network, so getKey and getState
     * calls need no null checks.
     */
    private ConnectAccessPoint current = new ConnectAccessPoint();
    /** The attempt in progress, null when none. */
    private ConnectAccessPoint target;
    /**
     * scanning lets the Wi-Fi-enabled broadcast start a scan at once; notified allows one free
     * Wi-Fi notification per stay in the background; lookingUp keeps only one password lookup
     * running at a time.
     */
    private boolean scanning;
    private boolean foreground = true;
    private boolean notified;
    private boolean lookingUp;

    public static synchronized ZoomyWifiManager getInstance(Context context) {
        // Keyed to the application context so no activity context is held; a different application
        // context replaces the instance.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ZoomyWifiManager(app);
        }
        return instance;
    }

    private ZoomyWifiManager(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // A network joined before this instance existed becomes current as CONNECTED, timed from
        // now; no probe runs until checkWifiHttpResult is called.
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getNetworkId() != -1) {
            // The list is still empty here, so pointFor builds the point from the saved
            // configuration and any service answers.
            current = pointFor(WifiStateUtil.getDisplayName(info.getSSID()), info.getBSSID());
            current.state = NetworkInfo.DetailedState.CONNECTED;
            current.connectTime = System.currentTimeMillis();
            fillLink(current, info);
        }
    }

    // ---- state and switch ----

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /** While false, a scan that finds free Wi-Fi posts notification 100. */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        // Coming back to the foreground re-arms the notification for the next stay in the
        // background.
        if (foreground) {
            notified = false;
        }
    }

    /** The network being connected or connected; an empty point (no state) when there is none. */
    public ConnectAccessPoint getConnectedAccessPoint() {
        return current;
    }

    public boolean isConnecting() {
        return target != null;
    }

    /** Whether an attempt for this ssid followed by bssid is in progress. */
    public boolean isConnecting(String ssidAndBssid) {
        // The key is ssid then bssid with no separator, as AccessPoint.getKey builds it.
        return target != null && target.getKey().equals(ssidAndBssid);
    }

    // ---- listeners ----

    public void addAccessPointListener(ApUpdateListener listener) {
        // Adding the same listener twice is ignored, so it is called once per event.
        if (!apUpdateListeners.contains(listener)) apUpdateListeners.add(listener);
    }

    public void removeAccessPointListener(ApUpdateListener listener) {
        apUpdateListeners.remove(listener);
    }

    public void addPasswordCallback(PasswordCallback callback) {
        if (!passwordCallbacks.contains(callback)) passwordCallbacks.add(callback);
    }

    public void removePasswordCallback(PasswordCallback callback) {
        passwordCallbacks.remove(callback);
    }

    public void addConnectListener(WifiConnectListener listener) {
        if (!connectListeners.contains(listener)) connectListeners.add(listener);
    }

    public void removeConnectListener(WifiConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addListener(AccessPointListener listener) {
        if (!accessPointListeners.contains(listener)) accessPointListeners.add(listener);
    }

    public void removeListener(AccessPointListener listener) {
        accessPointListeners.remove(listener);
    }

    // ---- scan ----

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // startScan only asks for fresh results; updateAccessPoints uses the ones already
            // there, and the results broadcast rebuilds the list again when the fresh ones arrive.
            wifiManager.startScan();
            updateAccessPoints();
            handler.postDelayed(this, SCAN_INTERVAL);
        }
    };

    /** Scans now and every SCAN_INTERVAL until stopScan; the lists go to the ApUpdateListeners. */
    public void startScan() {
        scanning = true;
        // Dropping a pending run first keeps repeated startScan calls from running two repeating
        // chains.
        handler.removeCallbacks(scanTask);
        scanTask.run();
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanTask);
    }

    /** Rebuilds the list from the last scan results and saved networks, and hands it on. */
    public void updateAccessPoints() {
        List<ScanResult> results = wifiManager.getScanResults();
        List<WifiConfiguration> configs = configuredNetworks();
        Map<String, AccessPoint> found = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                // Networks with an empty SSID are left out of the list.
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                // When the same SSID and BSSID appear twice, the stronger reading is kept.
                AccessPoint known = found.get(result.SSID + result.BSSID);
                if (known == null || known.getRssi() < result.level) {
                    found.put(result.SSID + result.BSSID,
                            build(result.SSID, result.BSSID, securityOf(result.capabilities), result.level, configs));
                }
            }
        }
        List<AccessPoint> list = new ArrayList<>(found.values());
        // Order: the current network first, then by rank, then strongest signal first;
        // Collections.sort is stable, so equal points keep their scan order.
        Collections.sort(list, new Comparator<AccessPoint>() {
            @Override
            public int compare(AccessPoint a, AccessPoint b) {
                int byCurrent = Boolean.compare(isCurrent(b), isCurrent(a));
                if (byCurrent != 0) return byCurrent;
                // rank gives ZOOMY 0, AIRPORT 1, WIFI_ID 2, OPEN and DOWNLOAD_PASSWORD 3, saved
                // PASSWORD 6 and other PASSWORD 7, so free networks lead and unknown passwords go
                // last.
                int byType = rank(a) - rank(b);
                return byType != 0 ? byType : b.getRssi() - a.getRssi();
            }
        });
        accessPoints = list;
        for (AccessPoint ap : list) {
            if (isCurrent(ap)) {
                // Keeps the current network's signal in step with the latest scan.
                current.rssi = ap.getRssi();
            }
        }
        for (ApUpdateListener listener : apUpdateListeners) {
            listener.onAccessPointsUpdated(list, current);
        }
        // Counts every network except PASSWORD_WIFI as free, downloaded passwords included;
        // notifyFreeWifi sets notified, so this fires once until setForeground(true).
        if (!foreground && !notified) {
            int free = 0;
            for (AccessPoint ap : list) {
                if (ap.getWifiType() != WifiType.PASSWORD_WIFI) free++;
            }
            if (free > 0) {
                notifyFreeWifi(free);
            }
        }
    }

    private boolean isCurrent(AccessPoint ap) {
        // The empty point has no state, so nothing counts as current when there is no network.
        return current.getState() != null && ap.getKey().equals(current.getKey());
    }

    private static int rank(AccessPoint ap) {
        WifiType type = ap.getWifiType();
        if (type == WifiType.PASSWORD_WIFI && ap.isSaved()) {
            // values().length is 6, so saved password networks rank 6, after every free type.
            return WifiType.values().length;
        }
        return type == WifiType.PASSWORD_WIFI ? WifiType.values().length + 1
                : type == WifiType.DOWNLOAD_PASSWORD_WIFI ? WifiType.OPEN_WIFI.ordinal() : type.ordinal();
    }

    /** A point classified by its security and the password service's answer. */
    private AccessPoint build(String ssid, String bssid, int security, int rssi, List<WifiConfiguration> configs) {
        WifiConfiguration config = findConfig(configs, ssid);
        // A negative security, which pointFor passes as -1, is read from the saved configuration
        // when there is one; otherwise it falls back to SECURITY_NONE.
        AccessPoint ap = new AccessPoint(ssid, bssid, security < 0 && config != null ? securityOf(config)
                : Math.max(security, ZoomyWifiConstant.SECURITY_NONE));
        ap.rssi = rssi;
        ap.saved = config != null;
        ap.networkId = config == null ? -1 : config.networkId;
        // The service's answer wins over the scan: any type other than PASSWORD names the enum
        // directly, so AIRPORT becomes AIRPORT_WIFI.
        String[] service = bssid == null ? null : servicePasswords.get(bssid.toLowerCase());
        if (service != null && !"PASSWORD".equals(service[0])) {
            ap.wifiType = WifiType.valueOf(service[0] + "_WIFI");
        } else if (ap.security == ZoomyWifiConstant.SECURITY_NONE) {
            ap.wifiType = WifiType.OPEN_WIFI;
        } else if (service != null && !TextUtils.isEmpty(service[1])) {
            ap.wifiType = WifiType.DOWNLOAD_PASSWORD_WIFI;
            ap.password = service[1];
        } else {
            ap.wifiType = WifiType.PASSWORD_WIFI;
        }
        return ap;
    }

    /** The listed point of this network, or one built from its saved configuration. */
    private ConnectAccessPoint pointFor(String ssid, String bssid) {
        for (AccessPoint ap : accessPoints) {
            // A null bssid matches any BSSID of that SSID; the point is copied, so later changes
            // to it leave the listed point alone.
            if (ap.getSsid().equals(ssid) && (bssid == null || bssid.equalsIgnoreCase(ap.getBssid()))) {
                return new ConnectAccessPoint(ap);
            }
        }
        // For a network not in the list, the point is built with unknown security and signal 0, so
        // build reads the security from the saved configuration.
        return new ConnectAccessPoint(build(ssid, bssid, -1, 0, configuredNetworks()));
    }

    private List<WifiConfiguration> configuredNetworks() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // A null from the system becomes an empty list, so the loops need no check.
        return configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    private static WifiConfiguration findConfig(List<WifiConfiguration> configs, String ssid) {
        for (WifiConfiguration config : configs) {
            // Matched by name alone with quotes stripped; the first saved entry for the SSID wins,
            // whatever its BSSID.
            if (config.SSID != null && WifiStateUtil.getDisplayName(config.SSID).equals(ssid)) {
                return config;
            }
        }
        return null;
    }

    private static int securityOf(String capabilities) {
        // WEP is tested first; [WPA2-PSK-CCMP][ESS] gives PSK, and [ESS] alone gives NONE.
        if (capabilities == null) return ZoomyWifiConstant.SECURITY_NONE;
        if (capabilities.contains("WEP")) return ZoomyWifiConstant.SECURITY_WEP;
        if (capabilities.contains("PSK") || capabilities.contains("SAE")) return ZoomyWifiConstant.SECURITY_PSK;
        if (capabilities.contains("EAP")) return ZoomyWifiConstant.SECURITY_EAP;
        return ZoomyWifiConstant.SECURITY_NONE;
    }

    private static int securityOf(WifiConfiguration config) {
        // Checks the same levels as the scan version: PSK, then EAP or 802.1X, then a WEP key in
        // slot 0, else NONE.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) return ZoomyWifiConstant.SECURITY_PSK;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) return ZoomyWifiConstant.SECURITY_EAP;
        if (config.wepKeys != null && config.wepKeys[0] != null) return ZoomyWifiConstant.SECURITY_WEP;
        return ZoomyWifiConstant.SECURITY_NONE;
    }

    // ---- connect ----

    /** Connects without a password (open and free networks) or with the one given. */
    public boolean connect(String ssid, String bssid, int security, String password) {
        return connect(ssid, bssid, security, password, null, false);
    }

    /** Connects with a typed or saved password, and shares it with the service once connected. */
    public boolean connectWithPassword(String ssid, String bssid, int security, String password) {
        // share being true also makes connect skip the ALREADY_CONNECTED shortcut, so the
        // configuration is rewritten with the new password.
        return connect(ssid, bssid, security, password, WifiType.PASSWORD_WIFI, true);
    }

    /** Connects with the password the service gave. */
    public boolean connectWithDownloadedPassword(String ssid, String bssid, int security, String password) {
        return connect(ssid, bssid, security, password, WifiType.DOWNLOAD_PASSWORD_WIFI, false);
    }

    /**
     * Saves or updates the network's configuration, enables it and makes it the current point in
     * CONNECTING at once. False when the attempt cannot start. A second call for the network being
     * connected changes nothing; a plain connect to the connected network reports ALREADY_CONNECTED.
     */
    private boolean connect(String ssid, String bssid, int security, String password, WifiType type, boolean share) {
        // Quotes are stripped first, so quoted and plain SSIDs give the same key and the same
        // configuration.
        ssid = WifiStateUtil.getDisplayName(ssid);
        // Repeated taps on the network already being joined return true without a second attempt
        // or any event.
        if (isConnecting(ssid + bssid)) {
            return true;
        }
        if (!share && current.getKey().equals(ssid + bssid)
                && current.getState() == NetworkInfo.DetailedState.CONNECTED) {
            final ConnectAccessPoint connected = current;
            // Posted so listeners hear the failure after the caller has its true result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fireFailure(connected, ZoomyWifiConstant.ALREADY_CONNECTED);
                }
            });
            return true;
        }
        WifiConfiguration saved = findConfig(configuredNetworks(), ssid);
        int networkId;
        // An empty password reuses a saved configuration as it is.
        if (TextUtils.isEmpty(password) && saved != null) {
            networkId = saved.networkId;
        } else if (security == ZoomyWifiConstant.SECURITY_EAP
                || (security != ZoomyWifiConstant.SECURITY_NONE && TextUtils.isEmpty(password))) {
            // EAP networks, and secured networks with no password and no saved entry, cannot be
            // set up here, so no attempt starts.
            return false;
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // The system expects the SSID and keys in quotes, so Home is stored as "Home".
            config.SSID = "\"" + ssid + "\"";
            if (security == ZoomyWifiConstant.SECURITY_PSK) {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                // Open and WEP networks both use key management NONE; WEP adds its key at index 0
                // and allows open and shared authentication.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                if (security == ZoomyWifiConstant.SECURITY_WEP) {
                    config.wepKeys[0] = "\"" + password + "\"";
                    config.wepTxKeyIndex = 0;
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                }
            }
            // An existing entry is overwritten under its networkId instead of adding a second
            // entry with the same name.
            if (saved != null) {
                config.networkId = saved.networkId;
                networkId = wifiManager.updateNetwork(config);
            } else {
                networkId = wifiManager.addNetwork(config);
            }
        }
        // -1 from addNetwork or updateNetwork means the system refused the configuration;
        // enableNetwork with true also disables the other networks, so the system joins this one.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return false;
        }
        wifiManager.reconnect();
        // The point copies the listed data, such as signal and service type, and is then
        // overwritten with this call's values.
        final ConnectAccessPoint point = pointFor(ssid, bssid);
        point.ssid = ssid;
        point.bssid = bssid;
        point.security = security;
        point.networkId = networkId;
        // Records whether a configuration existed before, so failAttempt removes only an entry
        // this call added.
        point.saved = saved != null;
        if (!TextUtils.isEmpty(password)) point.password = password;
        if (type != null) point.wifiType = type;
        point.share = share;
        point.state = NetworkInfo.DetailedState.CONNECTING;
        point.connectTime = System.currentTimeMillis();
        // target and current are the same object until CONNECTED or a failure, so the broadcasts
        // update the point listeners already hold.
        target = point;
        current = point;
        // Each attempt restarts the 30 s timer, and an earlier attempt's timer is dropped.
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
        // Posted so CONNECTING reaches listeners after connect has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                fireConnecting(point);
            }
        });
        return true;
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // An attempt that ended in time has cleared target, so a late run does nothing.
            if (target != null) {
                failAttempt(ZoomyWifiConstant.FAIL_TIMEOUT);
            }
        }
    };

    public boolean disconnect() {
        // Only marks the point; the DISCONNECTED broadcast later clears current and tells the
        // listeners.
        if (current.getState() == NetworkInfo.DetailedState.CONNECTED) {
            current.state = NetworkInfo.DetailedState.DISCONNECTING;
        }
        return wifiManager.disconnect();
    }

    /** Removes the saved configuration of the network; true if one was removed. */
    public boolean forget(String ssid, String bssid) {
        WifiConfiguration config = findConfig(configuredNetworks(), WifiStateUtil.getDisplayName(ssid));
        if (config == null || !wifiManager.removeNetwork(config.networkId)) {
            return false;
        }
        wifiManager.saveConfiguration();
        // The removed network's point comes from the list or from its saved configuration; current
        // is not changed here.
        ConnectAccessPoint removed = pointFor(WifiStateUtil.getDisplayName(ssid), bssid);
        for (AccessPointListener listener : accessPointListeners) {
            listener.onApRemoved(removed);
        }
        return true;
    }

    /** Ends the attempt in progress as failed; a network added for it is removed again. */
    private void failAttempt(int reason) {
        // Needs a non-null target, which both callers check first; target and current are cleared
        // before the listeners run, so a listener may start a new attempt.
        ConnectAccessPoint failed = target;
        target = null;
        handler.removeCallbacks(connectTimeout);
        failed.state = NetworkInfo.DetailedState.FAILED;
        // A configuration added just for this attempt is removed, so a wrong password is not left
        // saved; a network saved before is kept.
        if (!failed.isSaved() && failed.networkId != -1) {
            wifiManager.removeNetwork(failed.networkId);
        }
        // current becomes the empty point, so nothing shows as connected or connecting.
        current = new ConnectAccessPoint();
        // Listeners hear the password error before the general failure.
        if (reason == ZoomyWifiConstant.FAIL_PASSWORD) {
            for (WifiConnectListener listener : connectListeners) {
                listener.onWifiPasswordError(failed);
            }
        }
        fireFailure(failed, reason);
    }

    private void fireFailure(ConnectAccessPoint ap, int reason) {
        for (WifiConnectListener listener : connectListeners) {
            listener.onWifiConnectFailed(ap, reason);
            listener.onConnectFreeWifiFailure(ap, reason);
        }
    }

    private void fireConnecting(ConnectAccessPoint ap) {
        for (WifiConnectListener listener : connectListeners) {
            listener.onWifiConnecting(ap);
        }
        for (AccessPointListener listener : accessPointListeners) {
            listener.onApConnecting(ap);
        }
    }

    // ---- connection tracking ----

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Falls back to the manager's current reading when the extra is missing.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, wifiManager.getWifiState());
                EventBus.getDefault().post(new WifiEvents.ScanEvent(state));
                // A scan asked for while Wi-Fi was off finds nothing, so one starts as soon as
                // Wi-Fi is enabled if scanning is on.
                if (state == WifiManager.WIFI_STATE_ENABLED && scanning) {
                    wifiManager.startScan();
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                updateAccessPoints();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    onNetworkState(info.getDetailedState());
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // An authentication error during an attempt is taken as a wrong password; such
                // errors with no attempt running are ignored.
                if (target != null && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
                        == WifiManager.ERROR_AUTHENTICATING) {
                    failAttempt(ZoomyWifiConstant.FAIL_PASSWORD);
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                // Signal changes reach listeners only while connected; ip and connect time are
                // passed unchanged.
                if (current.getState() == NetworkInfo.DetailedState.CONNECTED) {
                    current.rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, current.rssi);
                    for (WifiConnectListener listener : connectListeners) {
                        listener.onWifiInfoUpdated(current, current.ip, current.connectTime);
                    }
                }
            }
        }
    };

    private void onNetworkState(NetworkInfo.DetailedState detailedState) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // An unknown SSID counts as none.
        String ssid = info == null || UNKNOWN_SSID.equals(info.getSSID()) ? null : WifiStateUtil.getDisplayName(info.getSSID());
        String bssid = info == null ? null : info.getBSSID();
        NetworkInfo.State state = WifiStateUtil.getState(detailedState);
        // With no attempt and no known SSID, only a disconnect can be acted on, since other states
        // do not say which network they concern.
        if (target == null && ssid == null && state != NetworkInfo.State.DISCONNECTED) {
            return;
        }
        if (state == NetworkInfo.State.CONNECTING) {
            // A connection started outside the app to another network becomes the new current
            // point, timed from now; during an attempt, the attempt's point keeps its place.
            if (target == null && !ssid.equals(current.getSsid())) {
                current = pointFor(ssid, bssid);
                current.connectTime = System.currentTimeMillis();
            }
            current.state = detailedState;
            fireConnecting(current);
        } else if (state == NetworkInfo.State.CONNECTED) {
            // During an attempt, a CONNECTED for another SSID is ignored; with no attempt, a
            // repeated CONNECTED for the network already connected is ignored, so listeners hear
            // each link once.
            if (target != null ? !target.getSsid().equals(ssid)
                    : current.getState() == NetworkInfo.DetailedState.CONNECTED && current.getSsid().equals(ssid)) {
                return;
            }
            // Outside an attempt the point is looked up and timed from now; an attempt keeps the
            // time that connect set.
            ConnectAccessPoint point = target != null ? target : pointFor(ssid, bssid);
            if (target == null) point.connectTime = System.currentTimeMillis();
            // Clearing target and the timer ends the attempt as a success.
            target = null;
            handler.removeCallbacks(connectTimeout);
            if (bssid != null) point.bssid = bssid;
            fillLink(point, info);
            point.state = NetworkInfo.DetailedState.CONNECTED;
            // Reset so a result left over from an earlier probe of this point is not taken for
            // this connection.
            point.checkResult = APCheckResult.UNKNOWN;
            current = point;
            for (WifiConnectListener listener : connectListeners) {
                listener.onWifiConnectedNotCheck(point);
            }
            // The password is shared once, because sharePassword clears the share flag and later
            // reconnects do not send it again.
            if (point.share && !TextUtils.isEmpty(point.getPassword())) {
                sharePassword(point);
            }
            // The probe's result comes back later through onChecked.
            checkWifiHttpResult();
        } else if (target == null && current.getState() != null
                && WifiStateUtil.getState(current.getState()) != NetworkInfo.State.DISCONNECTED) {
            // While an attempt runs, the old network going away is not a disconnect of the new one.
            current.state = detailedState;
            // Other coarse states, such as SUSPENDED, only update the state and reach listeners
            // through onApStateChanged.
            if (state == NetworkInfo.State.DISCONNECTING) {
                for (WifiConnectListener listener : connectListeners) {
                    listener.onWifiDisconnecting(current);
                }
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                // current is emptied before the calls, so listeners already see no network.
                ConnectAccessPoint gone = current;
                current = new ConnectAccessPoint();
                for (WifiConnectListener listener : connectListeners) {
                    listener.onWifiDisconnected(gone);
                }
                for (AccessPointListener listener : accessPointListeners) {
                    listener.onApDisconnected(gone);
                }
            }
        }
        // Every handled broadcast ends here, ignored disconnects included, and reports the name of
        // current's state, which is null when there is no network.
        for (AccessPointListener listener : accessPointListeners) {
            listener.onApStateChanged(current, String.valueOf(current.getState()), System.currentTimeMillis());
        }
    }

    private static void fillLink(ConnectAccessPoint point, WifiInfo info) {
        if (info == null) return;
        point.rssi = info.getRssi();
        int ip = info.getIpAddress();
        // getIpAddress packs the address lowest byte first, so 0x04030201 gives 1.2.3.4.
        point.ip = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    // ---- internet check ----

    /**
     * Probes the service over the current network: 204 is SUCCESS, another answer a login page
     * (LOGIN), an error FAIL, no answer in time TIMEOUT. Does nothing while not connected.
     */
    public void checkWifiHttpResult() {
        // The point is captured so the answer is matched to the network that was probed, even if
        // current changes meanwhile.
        final ConnectAccessPoint point = current;
        if (point.getState() != NetworkInfo.DetailedState.CONNECTED) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                APCheckResult result;
                try {
                    // An unknown BSSID is sent as an empty parameter.
                    String bssid = point.getBssid() == null ? "" : point.getBssid();
                    HttpURLConnection conn = open(ZoomyWifiConstant.PROBE_URL + "?ssid=" + URLEncoder.encode(point.getSsid(), "UTF-8")
                            + "&bssid=" + URLEncoder.encode(bssid, "UTF-8"));
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    // Redirects are not followed, so a portal's 302 counts as LOGIN, as does a
                    // 200; 400 and above is FAIL.
                    result = code == 204 ? APCheckResult.SUCCESS : code < 400 ? APCheckResult.LOGIN : APCheckResult.FAIL;
                } catch (SocketTimeoutException e) {
                    // Caught before the general catch, which would otherwise turn a timeout into
                    // FAIL.
                    result = APCheckResult.TIMEOUT;
                } catch (Exception e) {
                    Logger.error(e);
                    result = APCheckResult.FAIL;
                }
                final APCheckResult checked = result;
                // Posted so onChecked runs on the main thread along with the other state changes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(point, checked);
                    }
                });
            }
        });
    }

    private void onChecked(ConnectAccessPoint point, APCheckResult result) {
        // The result is kept on the point even when the probe is stale, so getCheckResult reflects
        // the last probe.
        point.checkResult = result;
        // A probe of a network that is no longer current or connected is not reported.
        if (point != current || point.getState() != NetworkInfo.DetailedState.CONNECTED) {
            return;
        }
        for (WifiConnectListener listener : connectListeners) {
            // LOGIN counts as connected here; FAIL and TIMEOUT go to onWifiCheckFailed.
            if (result == APCheckResult.SUCCESS || result == APCheckResult.LOGIN) {
                listener.onWifiConnected(point, point.ip, point.connectTime);
            } else {
                listener.onWifiCheckFailed(point, point.ip, point.connectTime);
            }
        }
        for (AccessPointListener listener : accessPointListeners) {
            // AccessPointListeners hear the result as an ordinal, then onApConnected, whatever the
            // result was.
            listener.onApCheckResult(point, result.ordinal());
            listener.onApConnected(point, point.ip, point.connectTime);
        }
    }

    // ---- password service ----

    /**
     * Asks the password service about the nearby networks; the answer comes to each
     * PasswordCallback once, and the next lists show the networks it knows with their type and
     * password. False (and no callback) when there is nothing to ask about. The service's calls
     * go one after another, so a lookup sees the passwords shared before it.
     */
    public boolean findFreeWifi() {
        // There is nothing to ask about with Wi-Fi off or an empty list.
        if (!isWifiEnabled() || accessPoints.isEmpty()) {
            return false;
        }
        // A lookup already running answers for this call too, so the callbacks fire once for both.
        if (lookingUp) {
            return true;
        }
        lookingUp = true;
        final JSONObject request = new JSONObject();
        try {
            JSONArray aps = new JSONArray();
            for (AccessPoint ap : accessPoints) {
                aps.put(new JSONObject().put("ssid", ap.getSsid()).put("bssid", ap.getBssid())
                        .put("security", ap.getSecurity()));
            }
            request.put("aps", aps);
        } catch (Exception e) {
            Logger.error(e);
        }
        BackgroundExecutor.enqueue(new Runnable() {
            @Override
            public void run() {
                String error = null;
                final Map<String, String[]> answers = new HashMap<>();
                try {
                    // Any failure, from an HTTP status to a missing field, stops parsing and
                    // becomes the fail message; entries read before it are still stored.
                    JSONObject answer = new JSONObject(post(ZoomyWifiConstant.PASSWORD_QUERY_URL, request.toString()));
                    JSONArray data = answer.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ap = data.getJSONObject(i);
                        // BSSIDs are lower-cased to match build's lookup; a missing password
                        // becomes an empty string, which build treats as no password.
                        answers.put(ap.getString("bssid").toLowerCase(),
                                new String[]{ap.getString("type"), ap.optString("password")});
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread before the callbacks run, so a callback may
                        // start the next lookup.
                        lookingUp = false;
                        // Merged, not replaced, so networks from earlier lookups keep their
                        // answers; the list shows them on its next rebuild.
                        servicePasswords.putAll(answers);
                        for (PasswordCallback callback : passwordCallbacks) {
                            if (failure == null) {
                                callback.onGetPasswordSuccess();
                            } else {
                                callback.onGetPasswordFail(failure);
                            }
                        }
                    }
                });
            }
        });
        return true;
    }

    /** Sends the password of a network just connected with connectWithPassword to the service. */
    private void sharePassword(ConnectAccessPoint point) {
        // Cleared first, so the password is sent at most once per connect call.
        point.share = false;
        final String body;
        try {
            body = new JSONObject().put("ssid", point.getSsid()).put("bssid", point.getBssid())
                    .put("password", point.getPassword()).toString();
        } catch (Exception e) {
            Logger.error(e);
            return;
        }
        BackgroundExecutor.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed share is only logged; the point's shareStatus is not changed.
                    post(ZoomyWifiConstant.PASSWORD_SHARE_URL, body);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are left unfollowed, so the probe sees a portal's redirect code itself.
        conn.setInstanceFollowRedirects(false);
        conn.setUseCaches(false);
        // Both connect and read give up after HTTP_TIMEOUT with SocketTimeoutException, which the
        // probe reports as TIMEOUT.
        conn.setConnectTimeout(HTTP_TIMEOUT);
        conn.setReadTimeout(HTTP_TIMEOUT);
        return conn;
    }

    /** POSTs JSON and returns the answer's body; any answer but 200 throws. */
    private static String post(String url, String json) throws Exception {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        OutputStream out = conn.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        // Any status other than 200 throws with the code in the message, such as HTTP 500, which
        // findFreeWifi passes to onGetPasswordFail.
        if (code != 200) {
            throw new Exception("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the stream ends, when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        conn.disconnect();
        return body.toString("UTF-8");
    }

    // ---- notification ----

    /** Notification 100: free Wi-Fi nearby; a tap opens the main screen, which clears it. */
    private void notifyFreeWifi(int count) {
        // Set first, so no later scan in this background stay posts again.
        notified = true;
        Intent intent = new Intent();
        intent.setClassName(context, "com.obnelio.wifi.activity.MainActivity");
        intent.putExtra("natificationTag", 1);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen to the top instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on, so the channel is created only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.free_wifi_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.free_wifi_notification)
                .setContentTitle(context.getString(R.string.free_wifi_notification_title))
                .setContentText(context.getString(R.string.free_wifi_notification_text, count))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The same id 100 is used each time, so a new notice replaces the old one.
        manager.notify(NOTIFICATION_ID, notification);
        // Counts the notifications shown, kept in Prefs.
        Prefs.putLong("natificationTimes", Prefs.getLong("natificationTimes", 0L) + 1);
    }
}
