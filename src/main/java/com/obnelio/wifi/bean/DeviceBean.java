/*
 * Serializable holder with public fields and no checks; both fields start null.
 */
package com.obnelio.wifi.bean;

import java.io.Serializable;

/**
 * One device found on the local network: its host name and IPv4 address.
 */
public class DeviceBean implements Serializable {
    public String hostName;
    public String ip;
}
