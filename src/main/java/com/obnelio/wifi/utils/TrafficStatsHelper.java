package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.obnelio.wifi.listener.TrafficListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the device's TrafficStats once a second while started and tells its listeners the speed,
 * the time since the first start and the traffic since then.
 */
public class TrafficStatsHelper {

    private static final long INTERVAL = 1000L;

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<TrafficListener> listeners = new ArrayList<>();

    private long startTime = -1;

    private long startBytes;

    private long lastBytes;

    private long lastTime;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            long bytes = totalBytes();
            double speed = now > lastTime ? (bytes - lastBytes) * 1000.0 / (now - lastTime) : 0;
            lastBytes = bytes;
            lastTime = now;
            String time = formatDuration(now - startTime);
            String traffic = Formatter.formatFileSize(context, Math.max(0, bytes - startBytes));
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
        if (running) {
            return;
        }
        running = true;
        lastTime = SystemClock.elapsedRealtime();
        lastBytes = totalBytes();
        if (startTime < 0) {
            startTime = lastTime;
            startBytes = lastBytes;
        }
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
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
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
