/*
 * Polls device traffic counters on the main looper once a second between start and stop, and
 * pushes the results to the registered listeners. start takes the baseline reading. Each tick then
 * works out speed from the change since the previous reading, resets the traffic baseline when
 * connectTime changes, and reschedules itself. lastBytes and lastTime carry each reading into the
 * next tick, while startBytes and connectTime anchor the per-connection total.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.obnelio.wifi.listener.TrafficListener;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the device's TrafficStats once a second while started and tells its listeners the speed,
 * and the time and traffic since the current Wi-Fi connection began (ZoomyWifiManager's connected
 * point and its connectTime; zero while there is none). Traffic counts from the last reading
 * before the helper saw the connection.
 */
public class TrafficStatsHelper {

    private static final long INTERVAL = 1000L;

    private final Context context;

    /**
     * Bound to the main looper, so listeners are always called on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<TrafficListener> listeners = new ArrayList<>();

    /** connectTime of the connection being measured, 0 for none. */
    private long connectTime;

    private long startBytes;

    private long lastBytes;

    private long lastTime;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            long bytes = totalBytes();
            // Bytes per second over the real interval: 250,000 bytes in 1,000 ms gives 250000.0.
            // When no time has passed, the speed is 0.
            double speed = now > lastTime ? (bytes - lastBytes) * 1000.0 / (now - lastTime) : 0;
            ConnectAccessPoint point = ZoomyWifiManager.getInstance(context).getConnectedAccessPoint();
            // Only a CONNECTED point counts. In any other state since is 0, and time and traffic
            // show zero.
            long since = point.getState() == NetworkInfo.DetailedState.CONNECTED ? point.connectTime : 0;
            if (since != connectTime) {
                connectTime = since;
                // The baseline is the previous reading, so the last interval's bytes count toward
                // the new connection. On disconnect the same reset runs with since set to 0.
                startBytes = lastBytes;
            }
            lastBytes = bytes;
            lastTime = now;
            // The duration is measured against System.currentTimeMillis, so connectTime is used as
            // a wall-clock time.
            String time = formatDuration(since > 0 ? System.currentTimeMillis() - since : 0);
            // Clamped at 0 in case the counters fall below the baseline.
            String traffic = Formatter.formatFileSize(context, since > 0 ? Math.max(0, bytes - startBytes) : 0);
            // Looping over a copy lets a listener add or remove listeners inside its callback.
            for (TrafficListener listener : new ArrayList<>(listeners)) {
                listener.onTrafficChanged(Math.max(0, speed));
                listener.showTimeAndTraffic(time, traffic);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public TrafficStatsHelper(Context context) {
        this.context = context;
    }

    public void addListener(TrafficListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TrafficListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // A second start is ignored, so only one tick chain runs. Calling stop and then start
        // takes a new baseline.
        if (running) {
            return;
        }
        running = true;
        lastTime = SystemClock.elapsedRealtime();
        // The baseline makes the first tick's speed cover exactly one interval.
        lastBytes = totalBytes();
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
        // stop keeps connectTime and startBytes. After a restart on the same connection, the total
        // still counts from the old baseline and includes bytes sent while stopped.
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Received plus sent bytes of the whole device; an unsupported counter counts as 0.
     */
    private static long totalBytes() {
        return Math.max(0, TrafficStats.getTotalRxBytes()) + Math.max(0, TrafficStats.getTotalTxBytes());
    }

    private static String formatDuration(long millis) {
        // Whole seconds, with hours not capped at 24: 3,725,000 ms gives "01:02:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
