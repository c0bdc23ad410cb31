/*
 * Holds the enum of row kinds that the Wi-Fi list uses as view types.
 */
package com.obnelio.wifi.utils;

/**
 * Constants of the app's screens.
 */
public class AppConstants {

    /** Row kinds of the Wi-Fi list; the ordinal is the RecyclerView view type. */
    public enum WifiListViewType {
        AP, EMPTY
    }
}
