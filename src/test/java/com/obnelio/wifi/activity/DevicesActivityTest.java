/*
 * Tests DevicesActivity's network device scan: the own address comes first, then the host's ARP
 * rows, and a scan finished while stopped is shown on return. It also covers a result fade that
 * holds while paused and the device animation giving up its icons once detached. The expected list
 * is read from the real /proc/net/arp of the machine running the test, so the count differs from
 * host to host. Scans finish on real threads and post to the main looper, hence the loops of
 * Thread.sleep and idle.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.view.RandomDevicesView;
import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {

    @Test
    public void scanListsOwnDeviceFirstThenTheCompleteArpRows() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A loopback address for the own device makes the first row the same on every host.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        List<String> expected = new ArrayList<>();
        expected.add("127.0.0.1");
        // This reads the same kernel table the scan uses; Files.readAllLines throws if the file
        // does not exist, so the test needs a Linux host.
        for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
            String[] f = line.split("\\s+");
            // The header line splits into nine fields and is dropped by the length check. Rows
            // whose fourth field, the hardware address, is only zeros and colons are incomplete
            // and skipped. Loopback is skipped because it is already first.
            if (f.length == 6 && !f[3].matches("[0:]+") && !f[0].equals("127.0.0.1")) {
                expected.add(f[0]);
            }
        }

        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        ListView list = null;
        // Waits up to 150 rounds of 100 ms, about 15 s of real time, for the list view to appear.
        for (int i = 0; i < 150 && list == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.lv_devices);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        TextView count = activity.findViewById(R.id.success_text);
        // For example, two complete ARP rows plus the own device give "3 Devices".
        assertEquals(expected.size() + " Devices", count.getText().toString());
        assertEquals(expected.size(), list.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected.get(i), ((TextView) row.findViewById(R.id.tv_wifi_ip)).getText().toString());
            String name = ((TextView) row.findViewById(R.id.tv_wifi_name)).getText().toString();
            // Only the first row, the own device, carries the " (Your device)" suffix.
            assertEquals(i == 0, name.endsWith(" (Your device)"));
        }
        assertTrue(activity.findViewById(R.id.ad_main_layout).isShown());
    }

    @Test
    public void scanFinishedWhileStoppedIsShownOnReturn() throws Exception {
        Prefs.putString("pinAddr", "127.0.0.1");
        Prefs.putLong("pinTime", System.currentTimeMillis());
        ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
        controller.pause().stop();
        // Waits while stopped until the finished scan posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // After what was already queued has run, this sleeps for up to 30 s until the finished
        // scan posts something new.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        // The scan's result runs here while the activity is still stopped.
        shadowOf(Looper.getMainLooper()).idle();

        controller.restart().resume();
        ListView list = controller.get().findViewById(R.id.lv_devices);
        // The first row must show loopback after restart, so the result was kept rather than lost
        // while stopped.
        assertEquals("127.0.0.1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_wifi_ip)).getText().toString());
    }

    @Test
    public void resultFadePausedMovesNothingUntilResumed() {
        ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
        DevicesActivity activity = controller.get();
        // An empty device list goes straight to the result screen.
        activity.showDevicesResult(new ArrayList<DeviceBean>());
        activity.getSupportFragmentManager().executePendingTransactions();
        android.view.View icon = activity.findViewById(R.id.success_icon);

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two simulated seconds while paused leave the icon at full scale and the ad hidden, so
        // nothing moved.
        assertEquals(1f, icon.getScaleX(), 0f);
        assertFalse(activity.findViewById(R.id.ad_main_layout).isShown());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After resuming, the fade runs to its end scale of 0.2 and the ad layout shows.
        assertEquals(0.2f, icon.getScaleX(), 0.001f);
        assertTrue(activity.findViewById(R.id.ad_main_layout).isShown());
    }

    @Test
    public void devicesViewDetachedStopsRebuildingIcons() {
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        RandomDevicesView devices = activity.findViewById(R.id.random_devices_view);
        // Robolectric plays only one repeat of an infinite animator, long over after setup.
        devices.startAnimation();
        ((android.view.ViewGroup) devices.getParent()).removeView(devices);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // iconViews is read directly from the view and must be empty once the view has left the
        // window.
        assertTrue(devices.iconViews.isEmpty());
    }
}
