/*
 * Tells screens whether the password lookup succeeded; on failure, msg is the error's message.
 */
package com.obnelio.wifilib.listener;

/**
 * Hears the answer of the password service to findFreeWifi, once per lookup, on the main thread.
 */
public interface PasswordCallback {
    void onGetPasswordSuccess();

    void onGetPasswordFail(String msg);
}
