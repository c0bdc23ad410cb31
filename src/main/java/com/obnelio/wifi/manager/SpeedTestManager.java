/*
 * Allows one download at a time: start and stop are synchronized and swap the current Download.
 * Each Download is a Runnable on BackgroundExecutor's pool that owns its own connection and
 * TestSpeedResult. Cancelling only sets a flag and disconnects, so the worker may still be running
 * after stop returns, but it checks the flag before every report and sends nothing more.
 */
package com.obnelio.wifi.manager;

import android.content.Context;

import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.bean.TestSpeedResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download speed: downloads SPEED_TEST_URL on a worker thread, reports the bytes
 * received so far about twice a second through onProgress and once at the end through onSuccess.
 * No report comes before one second has passed, so the elapsed time the listeners divide by is
 * never zero.
 */
public class SpeedTestManager {

    private static final String SPEED_TEST_URL = "http://api.wifi-app.example/speedtest/10MB.bin";
    /**
     * Milliseconds before the first progress report; the final report also waits until this much
     * time has passed.
     */
    private static final long FIRST_REPORT = 1000;
    private static final long REPORT_INTERVAL = 500;

    /**
     * The current run, or null; guarded by this manager's lock.
     */
    private Download download;

    public SpeedTestManager(Context context) {
    }

    /** Starts a new test; a running one is stopped first. */
    public synchronized void start(SpeedListener listener) {
        stop();
        download = new Download(listener);
        BackgroundExecutor.execute(download);
    }

    /** Ends the running test, if any; no report follows. */
    public synchronized void stop() {
        if (download != null) {
            download.cancel();
            download = null;
        }
    }

    private static class Download implements Runnable {

        private final SpeedListener listener;
        /**
         * Volatile so that the worker sees a cancel made on another thread without taking a lock.
         */
        private volatile boolean cancelled;
        /**
         * Published by the worker so cancel can disconnect it from another thread; null until the
         * connection is opened.
         */
        private volatile HttpURLConnection connection;

        Download(SpeedListener listener) {
            this.listener = listener;
        }

        void cancel() {
            cancelled = true;
            // Read once into a local so the null check and the disconnect use the same value;
            // disconnecting ends a blocked read with an exception.
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            TestSpeedResult result = new TestSpeedResult();
            result.startTime = System.currentTimeMillis();
            // With a start at time 0 the first report is due at 1000 ms, and each later one at
            // least 500 ms after the previous report.
            long nextReport = result.startTime + FIRST_REPORT;
            try {
                connection = (HttpURLConnection) new URL(SPEED_TEST_URL).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                // Stops at end of stream, when read returns -1, or on cancel, which is checked
                // before each read.
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    result.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now >= nextReport) {
                        result.curTime = now;
                        // Checked again because a cancel may have arrived during the read.
                        if (!cancelled) {
                            listener.onProgress(result);
                        }
                        // Measured from now rather than from the due time, so a slow read pushes
                        // later reports back instead of bunching them.
                        nextReport = now + REPORT_INTERVAL;
                    }
                }
            } catch (Exception e) {
                // The test ends with what has arrived.
                if (!cancelled) {
                    Logger.error(e);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            try {
                // A download that ends after 300 ms sleeps 700 ms more, so the final report also
                // spans at least one second.
                long wait = result.startTime + FIRST_REPORT - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException e) {
                // An interrupted wait ends the run with no final report.
                return;
            }
            result.curTime = System.currentTimeMillis();
            // A failed download still reaches onSuccess with the bytes counted; only a cancel
            // suppresses it.
            if (!cancelled) {
                listener.onSuccess(result);
            }
        }
    }
}
