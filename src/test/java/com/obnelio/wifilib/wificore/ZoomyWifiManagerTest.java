/*
 * Tests ZoomyWifiManager against Robolectric's shadow WifiManager, with StubServer.useAsProxy set
 * for each test and undone afterwards. Scan results are planted on the shadow, the manager is made
 * to scan, and access points come back through listeners registered on the shared instance from
 * getInstance. Connect and password callbacks are logged as strings into events, which waitFor
 * polls; linkUp and linkDown play the system's side of joining and leaving a network.
 */
package com.obnelio.wifilib.wificore;

import static com.obnelio.wifi.SystemWifi.ap;
import static com.obnelio.wifi.SystemWifi.info;
import static com.obnelio.wifi.SystemWifi.networkState;
import static com.obnelio.wifi.SystemWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.obnelio.stub.StubServer;
import com.obnelio.wifi.model.WifiListData;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.PasswordCallback;
import com.obnelio.wifilib.listener.WifiConnectListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoomyWifiManagerTest {
    private Application app;
    private ShadowWifiManager wifi;
    private final List<String> events = new ArrayList<>();
    private final WifiConnectListener listener = new WifiConnectListener() {
        @Override
        public void onWifiConnected(ConnectAccessPoint ap, String ip, long time) {
            events.add("connected " + ap.getName() + " " + ap.getCheckResult());
        }
    };
    private final PasswordCallback passwordCallback = new PasswordCallback() {
        @Override
        public void onGetPasswordSuccess() {
            events.add("passwords");
        }

        @Override
        public void onGetPasswordFail(String msg) {
            events.add("passwords failed " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    }

    @After
    public void tearDown() {
        StubServer.restoreProxy();
    }

    @Test
    public void scanGivesClassifiedSortedRowsWithFreeOnesFirst() {
        WifiConfiguration home = new WifiConfiguration();
        // Saved SSIDs are stored in double quotes, as WifiConfiguration expects; the scan lists
        // Home bare, yet it must come back saved, so the manager has to match across the quotes.
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
        // Expected order: open networks first, strongest first (Park -50 before Street -80), then
        // password networks with the saved Home (-70) ahead of the unsaved Neighbour (-40), even
        // though Neighbour is the strongest of all four.
        scan(ap("Neighbour", "aa:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40),
                ap("Street", "aa:00:00:00:00:02", "[ESS]", -80),
                ap("Home", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -70),
                ap("Park", "aa:00:00:00:00:04", "[ESS]", -50));
        List<AccessPoint> list = new ArrayList<>();
        // Registered before startScan and read straight after it with no waiting, so the list must
        // be delivered within the startScan call.
        manager().addAccessPointListener((aps, current) -> list.addAll(aps));
        manager().startScan();

        assertEquals(Arrays.asList("Park OPEN_WIFI", "Street OPEN_WIFI", "Home PASSWORD_WIFI true",
                "Neighbour PASSWORD_WIFI false"), Arrays.asList(list.get(0).getName() + " " + list.get(0).getWifiType(),
                list.get(1).getName() + " " + list.get(1).getWifiType(),
                list.get(2).getName() + " " + list.get(2).getWifiType() + " " + list.get(2).isSaved(),
                list.get(3).getName() + " " + list.get(3).getWifiType() + " " + list.get(3).isSaved()));
        WifiListData rows = new WifiListData();
        // subList(2, 4) holds Home and Neighbour; two password rows give three items, the first of
        // type EMPTY.
        rows.setAccessPoints(list.subList(2, 4), manager().getConnectedAccessPoint());
        assertEquals(AppConstants.WifiListViewType.EMPTY, rows.getItems().get(0).viewType);
        assertEquals(3, rows.getItems().size());
    }

    @Test
    public void sharedPasswordIsReturnedByALaterLookup() throws Exception {
        scan(ap("Flat_7", "cc:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -50));
        manager().addConnectListener(listener);
        manager().addPasswordCallback(passwordCallback);
        manager().startScan();
        // True means the attempt was started; the connected event comes only after linkUp reports
        // the link.
        assertTrue(manager().connectWithPassword("Flat_7", "cc:00:00:00:00:07", ZoomyWifiConstant.SECURITY_PSK, "flat7pass"));
        linkUp("Flat_7", "cc:00:00:00:00:07");
        // SUCCESS is the check result logged by the listener.
        waitFor(() -> events.contains("connected Flat_7 SUCCESS"));

        linkDown();
        // The lookup answer comes through passwordCallback, so the test waits for "passwords"
        // before asking for a fresh list.
        assertTrue(manager().findFreeWifi());
        waitFor(() -> events.contains("passwords"));
        List<AccessPoint> list = new ArrayList<>();
        manager().addAccessPointListener((aps, current) -> list.addAll(aps));
        // Read right after the call with no wait, so delivery is synchronous here too.
        manager().updateAccessPoints();

        assertEquals(WifiType.DOWNLOAD_PASSWORD_WIFI, list.get(0).getWifiType());
        // The password given when connecting comes back from the later lookup, with the new type.
        assertEquals("flat7pass", list.get(0).getPassword());
    }

    private ZoomyWifiManager manager() {
        return ZoomyWifiManager.getInstance(app);
    }

    private void scan(ScanResult... results) {
        wifi.setScanResults(Arrays.asList(results));
    }

    /** What the system sends when the device joins the network. */
    private void linkUp(String ssid, String bssid) {
        wifi.setConnectionInfo(info(ssid, bssid));
        networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    private void linkDown() {
        // A fresh WifiInfo with no network, as after leaving one.
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
        networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }
}
