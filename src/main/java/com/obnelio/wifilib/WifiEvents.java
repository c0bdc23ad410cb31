/*
 * Holds the event type that the Wi-Fi broadcast receiver posts, so subscribers learn when the
 * radio switches.
 */
package com.obnelio.wifilib;

/**
 * Events the Wi-Fi library posts on the default EventBus.
 */
public class WifiEvents {

    /** Posted at each Wi-Fi state change; state is a WifiManager.WIFI_STATE_* value. */
    public static class ScanEvent {
        public int state;

        public ScanEvent(int state) {
            this.state = state;
        }
    }
}
