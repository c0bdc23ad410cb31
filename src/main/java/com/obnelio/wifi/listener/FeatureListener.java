/*
 * Single-method callback carrying the chosen feature as an int code.
 */
package com.obnelio.wifi.listener;

/**
 * Host of a result screen: a row of another feature was picked (0 security, 1 signal, 2 boost,
 * 3 speed).
 */
public interface FeatureListener {

    void onFeatureSelected(int feature);
}
