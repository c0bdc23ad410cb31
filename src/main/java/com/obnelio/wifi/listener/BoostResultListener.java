/*
 * One call per finished stage, carrying its type, a message and a done flag.
 */
package com.obnelio.wifi.listener;

/**
 * Host of a boost or tool stage: the stage reports its result here when it ends.
 */
public interface BoostResultListener {

    void onResult(String type, String message, boolean isDone);
}
