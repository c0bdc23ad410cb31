/*
 * Mutable and reused: SpeedTestManager fills one instance per run and passes that same object to
 * every report.
 */
package com.obnelio.wifi.bean;

/**
 * One report of a speed test: bytes downloaded so far, the test's start and the report's time
 * (System.currentTimeMillis()).
 */
public class TestSpeedResult {

    public long downloadedSize;
    public long startTime;
    public long curTime;
}
