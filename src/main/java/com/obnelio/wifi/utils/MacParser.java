/*
 * Splits the trimmed string at its colons without checking the parts.
 */
package com.obnelio.wifi.utils;

/**
 * Splits a MAC address such as "aa:bb:cc:dd:ee:ff" into its octets.
 */
public class MacParser {

    public static String[] parse(String mac) {
        return mac.trim().split(":");
    }
}
