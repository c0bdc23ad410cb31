/*
 * refresh returns at once. The preferences are written on the calling thread and the datagrams go
 * out on BackgroundExecutor, so "pinAddr" can be read before the sends finish.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stores the phone's own Wi-Fi IPv4 ("pinAddr") and the time ("pinTime"), then sends one empty
 * datagram to every other address of that /24 so the kernel's ARP table fills.
 */
public class PinRefresher {

    public static void refresh(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An address of 0, or a missing manager or connection info, means no Wi-Fi address; then
        // nothing is stored or sent.
        int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return;
        }
        final String prefix = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
        final String pinAddr = prefix + (ip >> 24 & 0xff);
        Prefs.putString("pinAddr", pinAddr);
        Prefs.putLong("pinTime", System.currentTimeMillis());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramSocket socket = new DatagramSocket();
                    // Host numbers 1 to 254 are covered; 0 and 255 are skipped, and so is the
                    // phone's own address.
                    for (int i = 1; i < 255; i++) {
                        String addr = prefix + i;
                        if (!addr.equals(pinAddr)) {
                            // Port 137 is the NetBIOS name service port. The packet has no
                            // content; only the act of sending matters.
                            socket.send(new DatagramPacket(new byte[0], 0, InetAddress.getByName(addr), 137));
                        }
                    }
                    socket.close();
                } catch (Exception e) {
                    Logger.log("PinRefresher", "probe failed: " + e);
                }
            }
        });
    }
}
