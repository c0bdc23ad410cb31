/*
 * Gathers the enums, codes and service addresses that the manager, its beans and the screens
 * share, so all of them agree on network types, security levels and failure reasons.
 */
package com.obnelio.wifilib;

/**
 * Names and codes shared by the Wi-Fi library and its callers.
 */
public class ZoomyWifiConstant {

    /** Result of the internet check run after a connection; UNKNOWN while it is pending. */
    public enum APCheckResult {
        /**
         * Reported to AccessPointListener as an ordinal, so this order matters: UNKNOWN 0, SUCCESS
         * 1, FAIL 2, LOGIN 3, TIMEOUT 4.
         */
        UNKNOWN, SUCCESS, FAIL, LOGIN, TIMEOUT
    }

    /** How a network is connected: the first four without a password. */
    public enum WifiType {
        /**
         * The service's type strings map here by adding _WIFI, so ZOOMY becomes ZOOMY_WIFI, and
         * the ordinals feed the manager's list ranking.
         */
        ZOOMY_WIFI, AIRPORT_WIFI, WIFI_ID_WIFI, OPEN_WIFI, PASSWORD_WIFI, DOWNLOAD_PASSWORD_WIFI
    }

    /** The list group of a network. */
    public enum APType {
        ZOOMY, OPEN, PASSWORD
    }

    /**
     * Security levels as the manager derives them from scan capabilities or a saved configuration;
     * connect refuses EAP.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /** Reasons handed to the connect-failure callbacks. */
    public static final int FAIL_TIMEOUT = 1001;
    public static final int FAIL_PASSWORD = 1002;
    public static final int ALREADY_CONNECTED = 1005;

    /** The app's own service: internet probe, password lookup and password share. */
    public static final String SERVICE_HOST = "http://api.wifi-app.example";
    /**
     * The internet check counts only a 204 from this address as SUCCESS.
     */
    public static final String PROBE_URL = SERVICE_HOST + "/wifi/generate_204";
    public static final String PASSWORD_QUERY_URL = SERVICE_HOST + "/wifi/query";
    public static final String PASSWORD_SHARE_URL = SERVICE_HOST + "/wifi/share";
}
