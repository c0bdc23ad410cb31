/*
 * Plain holder whose two int fields both start at 0 until filled.
 */
package com.obnelio.wifi.bean;

/**
 * The update check's answer: ret 200 when the check worked, msg the latest version code.
 */
public class VersionBean {
    public int ret;
    public int msg;
}
