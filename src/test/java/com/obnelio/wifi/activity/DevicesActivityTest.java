package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {

    @Test
    public void scanListsOwnDeviceFirstThenTheCompleteArpRows() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        List<String> expected = new ArrayList<>();
        expected.add("127.0.0.1");
        for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
            String[] f = line.split("\\s+");
            if (f.length == 6 && !f[3].matches("[0:]+") && !f[0].equals("127.0.0.1")) {
                expected.add(f[0]);
            }
        }

        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        ListView list = null;
        for (int i = 0; i < 150 && list == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.lv_devices);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        TextView count = activity.findViewById(R.id.success_text);
        assertEquals(expected.size() + " Devices", count.getText().toString());
        assertEquals(expected.size(), list.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected.get(i), ((TextView) row.findViewById(R.id.tv_wifi_ip)).getText().toString());
            String name = ((TextView) row.findViewById(R.id.tv_wifi_name)).getText().toString();
            assertEquals(i == 0, name.endsWith(" (Your device)"));
        }
        assertTrue(activity.findViewById(R.id.ad_main_layout).isShown());
    }
}
