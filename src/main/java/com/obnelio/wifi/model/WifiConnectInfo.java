/*
 * Mutable view model for one list row, filled from a wifilib AccessPoint by update and emptied by
 * reset so that one instance can be reused. update copies the point's fields and derives apType
 * from its wifiType. Only a ConnectAccessPoint also sets the live connection state, the check
 * result and the shareable flag, which isCurrent and isShareable read.
 */
package com.obnelio.wifi.model;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.util.WifiStateUtil;

/**
 * One row of the Wi-Fi list: a network, or the "no free Wi-Fi" row.
 */
public class WifiConnectInfo {
    /**
     * Defaults to AP, and reset restores that.
     */
    public AppConstants.WifiListViewType viewType = AppConstants.WifiListViewType.AP;
    public ZoomyWifiConstant.APType apType;
    public ZoomyWifiConstant.WifiType wifiType;
    /**
     * Stays UNKNOWN until a ConnectAccessPoint supplies a result.
     */
    public ZoomyWifiConstant.APCheckResult checkResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    public NetworkInfo.DetailedState detailedState;
    public String ssid;
    public String bssid;
    public String password;
    public int security;
    public int rssi;
    private boolean saved;
    private boolean shareable;
    private AccessPoint accessPoint;

    public static WifiConnectInfo create() {
        return new WifiConnectInfo();
    }

    /**
     * Returns every field to the value a new instance has, so a recycled row keeps nothing from
     * its last network.
     */
    public void reset() {
        viewType = AppConstants.WifiListViewType.AP;
        apType = null;
        wifiType = null;
        checkResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
        detailedState = null;
        ssid = null;
        bssid = null;
        password = null;
        security = 0;
        rssi = 0;
        saved = false;
        shareable = false;
        accessPoint = null;
    }

    /** Fills the row from a point; a ConnectAccessPoint also brings its state and check. */
    public void update(AccessPoint ap) {
        accessPoint = ap;
        ssid = ap.getSsid();
        bssid = ap.getBssid();
        password = ap.getPassword();
        security = ap.getSecurity();
        rssi = ap.getRssi();
        saved = ap.isSaved();
        wifiType = ap.getWifiType();
        // Switching on a null wifiType throws NullPointerException, so every point passed in must
        // have one.
        switch (wifiType) {
            case OPEN_WIFI:
                apType = ZoomyWifiConstant.APType.OPEN;
                break;
            case PASSWORD_WIFI:
            // Both password kinds map to PASSWORD.
            case DOWNLOAD_PASSWORD_WIFI:
                apType = ZoomyWifiConstant.APType.PASSWORD;
                break;
            // Every other wifiType counts as ZOOMY.
            default:
                apType = ZoomyWifiConstant.APType.ZOOMY;
                break;
        }
        // A plain AccessPoint leaves detailedState, checkResult and shareable as they were, so
        // reset a reused row first.
        if (ap instanceof ConnectAccessPoint) {
            updateState((ConnectAccessPoint) ap);
        }
    }

    /**
     * Package-private: outside update, only code in this package can set the connection state.
     */
    void updateState(ConnectAccessPoint ap) {
        detailedState = ap.getState();
        checkResult = ap.getCheckResult();
        shareable = ap.isShareable();
    }

    /** The row of the network being connected or connected. */
    public boolean isCurrent() {
        // A null state from WifiStateUtil means not current; any other state but DISCONNECTED,
        // such as CONNECTING, counts as current.
        NetworkInfo.State state = WifiStateUtil.getState(detailedState);
        return state != null && state != NetworkInfo.State.DISCONNECTED;
    }

    public boolean isShareable() {
        return shareable;
    }

    /**
     * A null password and an empty one both count as none.
     */
    public boolean hasPassword() {
        return !TextUtils.isEmpty(password);
    }

    public boolean isZoomyAp() {
        return apType == ZoomyWifiConstant.APType.ZOOMY;
    }

    public boolean isOpenAp() {
        return apType == ZoomyWifiConstant.APType.OPEN;
    }

    /**
     * Any security value other than SECURITY_NONE counts as encrypted.
     */
    public boolean isEncrypted() {
        return security != ZoomyWifiConstant.SECURITY_NONE;
    }

    public boolean isSaved() {
        return saved;
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }
}
