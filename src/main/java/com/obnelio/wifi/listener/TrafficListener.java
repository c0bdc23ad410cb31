package com.obnelio.wifi.listener;

/**
 * Figures from TrafficStatsHelper, once a second on the main thread.
 */
public interface TrafficListener {

    /**
     * @param time    time since the current Wi-Fi connection began, as HH:MM:SS
     * @param traffic bytes sent and received since then, formatted (e.g. "1.2 MB")
     */
    void showTimeAndTraffic(String time, String traffic);

    /**
     * @param speed bytes per second sent and received during the last second
     */
    void onTrafficChanged(double speed);
}
