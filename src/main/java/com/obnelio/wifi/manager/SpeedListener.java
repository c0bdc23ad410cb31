/*
 * Two callbacks, each passed the single TestSpeedResult of one run.
 */
package com.obnelio.wifi.manager;

/**
 * Receives the reports of a {@link SpeedTestManager} run, each a
 * {@link com.obnelio.wifi.bean.TestSpeedResult}, on the test's worker thread.
 */
public interface SpeedListener {

    void onProgress(Object data);

    void onSuccess(Object data);
}
