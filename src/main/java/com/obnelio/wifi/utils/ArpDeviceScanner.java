/*
 * Builds a list of devices on the local network from the kernel ARP cache in /proc/net/arp.
 * scanDevices checks the phone's own address, saved in Prefs under "pinAddr". It refreshes that
 * address through PinRefresher when it is missing or older than ten minutes, and picks how long to
 * wait before reading. readArpTable then sleeps, parses each complete ARP row into a DeviceBean
 * with a resolved host name, and puts the phone itself first. The result list and the retry
 * counter are fields, shared by every call on the same instance.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.bean.DeviceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * arp扫描设备
 */
public class ArpDeviceScanner {

    /**
     * Counts the extra passes of readArpTable, and is set back to 0 when the fourth pass ends, so
     * each scan starts from zero.
     */
    private int retryCount = 0;//重试扫描设备次数，最多重试3次
    /**
     * Every pass reuses this list: readArpTable clears it at the start and returns it by
     * reference, so callers get the same object from each scan.
     */
    private ArrayList<DeviceBean> deviceList = new ArrayList<>();

    public ArpDeviceScanner() {
    }


    public ArrayList<DeviceBean> scanDevices(Context context) {
        // After a fresh refresh the wait is 8000 ms, giving the ARP cache time to fill; an address
        // saved less than ten minutes (600000 ms) ago only waits 2000 ms.
        int readDelay = 8000;

        //获取自己手机的ip地址
        String pinAddr = Prefs.getString("pinAddr", "");
        Logger.log("list.size()", "pinAddr" + pinAddr);

        //如果pref中手机ip为空直接刷新手机ip地址
        if (TextUtils.isEmpty(pinAddr)) {
            Logger.log("list.size()", "pinAddrisEmpty");
            PinRefresher.refresh(context);
        } else {
            Logger.log("list.size()", "pinAddrNoempty");
            long pinTime = Prefs.getLong("pinTime", 0L);
            //如果距离上次刷新手机ip地址超过10分钟，直接刷新手机ip地址
            if (System.currentTimeMillis() - pinTime > 10 * 60 * 1000) {
                Logger.log("list.size()", "pinTime：" + pinTime);
                PinRefresher.refresh(context);
            } else {
                readDelay = 2 * 1000;
            }
        }
        // Blocks the calling thread for the chosen delay, plus the file reads and name lookups of
        // every pass.
        return readArpTable(readDelay);
    }

    /**
     * 读取arp缓存中的mac地址，ip地址等
     */
    private ArrayList<DeviceBean> readArpTable(int readDelay) {
        Logger.log("list.size()", "load");
        deviceList.clear();
        String pinAddr = Prefs.getString("pinAddr", "");
        Logger.log("list.size()", "pinAddr:" + pinAddr);

        try {
            try {
                // The first pass sleeps for the delay chosen by scanDevices; the retry passes are
                // called with 0.
                Thread.sleep(readDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            File file = new File("/proc/net/arp");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis), 4096);
            String readLine;
            Logger.log("list.size()", "bufferedReader");
            try {
                while (true) {
                    readLine = bufferedReader.readLine();
                    Logger.log("list.size()", "readLine");
                    if (readLine == null) {
                        break;
                    }
                    // Rows of /proc/net/arp have six whitespace-separated columns: IP address, HW
                    // type, Flags, HW address, Mask, Device. The header line splits into nine
                    // tokens, so the length check below skips it.
                    String[] content = readLine.split("\\s+");
                    if (content.length >= 4) {
                        content[2].trim().toLowerCase();
                        if (content.length == 6) {
                            Logger.log("list.size()", "content.length:" + content.length);
                            // Incomplete rows (MAC 00:00:00:00:00:00) are dropped.
                            String[] splitMac = MacParser.parse(content[3]);
                            if (TextUtils.join("", splitMac).matches("0*")) {
                                continue;
                            }
                            Logger.log("list.size()", "WifiIp:" + content[0]);
                            Logger.log("list.size()", "WifiNMAC:" + content[3]);
                            DeviceBean device = new DeviceBean();
                            device.hostName = resolveHostName(content[0]);
                            device.ip = content[0];
                            // The phone's own row is left out here and inserted once at index 0
                            // after the loop, so it heads the list even when the cache lacks it.
                            if (!content[0].equals(pinAddr)) {
                                deviceList.add(device);
                            }
                        }
                    }
                }
                Logger.log("list.size()", "list: " + deviceList.toString());
                Logger.log("list.size()", "breadk......");
                DeviceBean item = new DeviceBean();
                item.hostName = resolveHostName(pinAddr);
                item.ip = pinAddr;
                deviceList.add(0, item);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("list.size()", "list.size():" + deviceList.size());
        Logger.log("list.size()", "isNumber:" + retryCount);
        // Trace: the pass with count 0 sets it to 1 and recurses, then 2, then 3; the fourth pass
        // sees 3, resets it to 0 and returns. Each pass clears and refills deviceList, so the
        // returned list holds the fourth pass's table, and ignoring the recursive return value
        // loses nothing because it is the same list.
        if (retryCount < 3) {
            retryCount++;
            readArpTable(0);
        } else {
            retryCount = 0;
        }
        return deviceList;
    }

    /**
     * 根据ip地址解析主机名
     */
    public static String resolveHostName(String ipAddress) {
        String hostName = "";
        try {
            // For a numeric address getByName does no lookup. getCanonicalHostName does a reverse
            // lookup and returns the address text itself when it finds no name, which the check
            // below maps to the unknown label.
            InetAddress lookup = InetAddress.getByName(ipAddress);
            hostName = lookup.getCanonicalHostName();
            if (TextUtils.isEmpty(hostName)) {
                hostName = AppContext.get().getString(R.string.unknown);
            } else if (hostName.equals(ipAddress)) {
                hostName = AppContext.get().getString(R.string.unknown);
            }else if(hostName.contains(".lan")){
                // For example "printer.lan" becomes "printer"; only the part before the first
                // ".lan" is kept.
                String[] splist = hostName.split("\\.lan");
                Log.d("pwd", splist[0]);
                hostName = splist[0];
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            hostName = AppContext.get().getString(R.string.unknown);
        }

        return hostName;
    }

}
