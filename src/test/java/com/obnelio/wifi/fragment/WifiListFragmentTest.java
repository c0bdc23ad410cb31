/*
 * Robolectric tests for the Wi-Fi list tab: how scanned networks are grouped and counted, the
 * Wi-Fi-off panel and the map button. They also cover password refresh and connecting, the
 * typed-password dialog and the long-press menus. Further tests cover the captive-portal login
 * page, the no-internet retry, taps while connected, password sharing and leaving during a
 * connection. setUp gives the WifiManager shadow four scan results and one saved network, "Home",
 * and routes HTTP through StubServer. start builds MainActivity, and each test then drives system
 * state by setting connection info or sending broadcasts, idling the main looper and finding rows
 * by name. list() lays out the RecyclerView at a fixed size every time, so its children reflect
 * the current data.
 */
package com.obnelio.wifi.fragment;

import static com.obnelio.wifi.SystemWifi.ap;
import static com.obnelio.wifi.SystemWifi.info;
import static com.obnelio.wifi.SystemWifi.networkState;
import static com.obnelio.wifi.SystemWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.stub.StubServer;
import com.obnelio.wifi.activity.MainActivity;
import com.obnelio.wifi.adapter.WifiListAdapter;
import com.obnelio.wifi.activity.WebLoginActivity;
import com.obnelio.wifi.deviceadmin.DeviceAdminDialog;
import com.obnelio.wifi.deviceadmin.WifiDeviceAdminReceiver;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.view.dialog.MenuDialog;
import com.obnelio.wifi.view.dialog.PasswordInputDialog;
import com.obnelio.wifi.view.dialog.ShavePasswordDialog;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.zoom.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Wi-Fi tab as the app starts it: page 0 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WifiListFragmentTest {
    /**
     * BSSID of the open network "Street"; it is reused for connection info and for the
     * isConnecting key.
     */
    private static final String STREET = "aa:00:00:00:00:02";
    private Application app;
    private ShadowWifiManager wifi;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // Four networks between -40 and -70 dBm; only Street has no WPA flag, which makes it the
        // open one.
        wifi.setScanResults(Arrays.asList(ap("Neighbour", "aa:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40),
                ap("Street", STREET, "[ESS]", -60), ap("CafeCorner", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50),
                ap("Home", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -70)));
        // A saved configuration makes Home a known network; only known networks get "Forget
        // network" in the long-press menu. The SSID carries quotes, as WifiConfiguration stores
        // it.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
    }

    @After
    public void tearDown() {
        StubServer.restoreProxy();
        // Null when a test never called start, as in the WebLoginActivity tests.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsTheListGroupedAndTheDeviceAdminPrompt() throws Exception {
        start();
        // The list is not in signal order: Neighbour, the strongest at -40, comes last.
        waitFor(() -> Arrays.asList("CafeCorner", "Street", "Home", "Neighbour").equals(rowNames()));
        assertEquals("4 WiFi hotspots\nfound nearby", text(R.id.wifi_name));
        assertEquals(View.VISIBLE, row("CafeCorner").findViewById(R.id.iv_zoomy_wifi).getVisibility());
        // After layout, the name view must still get a positive width next to any icons in the
        // row.
        assertTrue("badged row keeps its name", row("Street").findViewById(R.id.tv_wifi_name).getWidth() > 0);
        // -40 dBm is shown as a full 100%.
        assertEquals("100%", ((TextView) row("Neighbour").findViewById(R.id.tv_wifi_sigal)).getText().toString());
        assertEquals(View.GONE, row("Neighbour").findViewById(R.id.iv_zoomy_wifi).getVisibility());
        // The header bound for position 0 reads Free WiFi and the one for position 3 reads
        // Password WiFi.
        assertEquals(Arrays.asList("Free WiFi", "Password WiFi"), Arrays.asList(headerTitle(0), headerTitle(3)));
        // A new scan with two networks, plus its broadcast, rebuilds both the rows and the count
        // text.
        wifi.setScanResults(Arrays.asList(ap("Street", STREET, "[ESS]", -60), ap("Home", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -70)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> rowNames().size() == 2);
        assertEquals("2 WiFi hotspots\nfound nearby", text(R.id.wifi_name));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof DeviceAdminDialog && prompt.isShowing());

        prompt.findViewById(R.id.btn_ok).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        // OK asks the system to add WifiDeviceAdminReceiver as a device admin and closes the
        // prompt.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(new ComponentName(app, WifiDeviceAdminReceiver.class),
                add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(prompt.isShowing());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity shows no new dialog, so the prompt is held back for a while after
        // being answered.
        assertSame("held back for 30 minutes", prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wifiOffShowsTheClosedPanelAndOpenWifiTurnsItOn() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Wi-Fi is turned off before the activity starts, so the closed panel shows from the
        // start.
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_closed_layout).getVisibility());
        assertEquals("WiFi is Close", text(R.id.wifi_name));

        // Clearing first means only events from this click are checked; turning Wi-Fi on must not
        // log CLOSE_WIFI_SWITCH.
        MobclickAgent.RECORDED.clear();
        main.findViewById(R.id.open_wifi_button).performClick();
        assertTrue(ZoomyWifiManager.getInstance(app).isWifiEnabled());
        assertFalse(MobclickAgent.RECORDED.toString().contains("CLOSE_WIFI_SWITCH"));
        // The shadow sends no state broadcast itself, so the test sends the one that lets the
        // fragment hide the closed panel.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.wifi_closed_layout).getVisibility());
    }

    @Test
    public void mapButtonOpensTheMap() {
        start();
        main.findViewById(R.id.fabbutton).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshFindsPasswordsAndATapConnectsWithTheDownloadedOne() throws Exception {
        start();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.wifi_list_layout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());

        row("CafeCorner").performClick();
        idle();
        assertEquals("CafeCorner", progressTitle());
        // The tap connects with the password that the refresh fetched for CafeCorner.
        assertEquals("latte2024", ZoomyWifiManager.getInstance(app).getConnectedAccessPoint().getPassword());
    }

    @Test
    public void tapOnAnOpenNetworkConnectsWithProgressThenTheFloatingAd() throws Exception {
        start();
        row("Street").performClick();
        idle();
        assertEquals("Street", progressTitle());
        // An open network goes straight to the progress dialog, named after it, while the status
        // reads "Connecting…".
        assertEquals("Connecting…", text(R.id.wifi_status_text));

        linkUp("Street", STREET);
        waitFor(() -> "Connected".equals(text(R.id.wifi_status_text)));
        // About a second after "Connected", the floating ad opens with float_type 0.
        idleFor(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FloatingAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("float_type", -1));
        assertEquals("Street", text(R.id.wifi_name));
    }

    @Test
    public void typedPasswordConnectsAndAWrongOneAsksAgain() throws Exception {
        start();
        row("Neighbour").performClick();
        idle();
        PasswordInputDialog dialog = (PasswordInputDialog) ShadowDialog.getLatestDialog();
        assertEquals("Neighbour", ((TextView) dialog.findViewById(R.id.tv_password_title)).getText().toString());
        TextView ok = (TextView) dialog.findViewById(R.id.btn_ok);
        ((EditText) dialog.findViewById(R.id.et_password)).setText("1234567");
        // A 7-character password leaves OK disabled, while the 9-character one below enables it.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_password)).setText("wrongpass");
        dialog.findViewById(R.id.check_box).performClick();
        ok.performClick();
        idle();
        assertEquals("Neighbour", progressTitle());
        // With the check box ticked, the network's BSSID is stored under Wifi_Share_Bssid.
        assertEquals("aa:00:00:00:00:01", Prefs.getString("Wifi_Share_Bssid", null));

        // An authentication error from the supplicant opens a new password dialog and marks the
        // progress dialog as failed; the dialog is removed a second later.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PasswordInputDialog && again != dialog && again.isShowing());
        DialogFragment progress = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("autoconnectdialog");
        assertEquals(View.VISIBLE, progress.getView().findViewById(R.id.fail_layout).getVisibility());
        idleFor(1);
        assertFalse(progress.isAdded());
    }

    @Test
    public void longPressShowsTheMenuOfTheNetwork() {
        start();
        row("Home").performLongClick();
        // Home is saved, so its menu has "Forget network", which is item 0 because the title is
        // not part of the list; Neighbour's menu lacks that item.
        assertEquals(Arrays.asList("Home", "Forget network", "Share password", "Connect", "Modify password"), menu());
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvMenulist);
        items.performItemClick(null, 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().isEmpty());
        row("Neighbour").performLongClick();
        assertEquals(Arrays.asList("Neighbour", "Share password", "Connect", "Modify password"), menu());
    }

    @Test
    public void portalAtStartShowsLoginAndATapOpensTheLoginPage() throws Exception {
        // Starting with Hotel_Guest connected leads to the "Login required" status.
        wifi.setConnectionInfo(info("Hotel_Guest", "dd:00:00:00:00:01"));
        start();
        waitFor(() -> "Login required".equals(text(R.id.wifi_status_text)));

        main.findViewById(R.id.share_layout_background).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
        assertEquals("WiFi login", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.activity_web);
        // The login page loads the URL passed in the intent.
        assertEquals("http://www.apple.com/", shadowOf(web).getLastLoadedUrl());
        // The client's callbacks are called by hand; once the page finishes, the WebView becomes
        // visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.apple.com/");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aLoginPageThatFailsToLoadLeavesTheNoConnectionPanelUp() {
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class,
                new Intent(app, WebLoginActivity.class).putExtra("url", "http://www.apple.com/")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.activity_web);
        // getUrl returns the page's own URL and every other method returns true, so isForMainFrame
        // reports true; the error is a host-lookup failure.
        android.webkit.WebResourceRequest mainFrame = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, method, args) -> "getUrl".equals(method.getName()) ? android.net.Uri.parse("http://www.apple.com/") : true);
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame, new android.webkit.WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The WebView still reports the (error) page as finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.apple.com/");
        // A failed main page leaves the no-connection panel up and hides both the WebView and the
        // spinner.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_noconnect).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_loading).getVisibility());
    }

    @Test
    public void webLoginWithoutNetworkShowsThePanelThatGoesBackToMain() {
        // With no active network, the panel is shown as soon as the page is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class,
                new Intent(app, WebLoginActivity.class).putExtra("url", "http://www.apple.com/")).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_noconnect).getVisibility());
        // The panel's button returns to MainActivity and finishes the login page.
        page.findViewById(R.id.btn_web_internet).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void noInternetShowsRetryAndATapReconnects() throws Exception {
        wifi.setConnectionInfo(info("Street", STREET));
        // Pointing the proxy port at 1 keeps the internet check from reaching StubServer, which
        // gives "No Internet access".
        System.setProperty("http.proxyPort", "1");
        start();
        waitFor(() -> "No Internet access".equals(text(R.id.wifi_status_text)));

        main.findViewById(R.id.share_layout_background).performClick();
        idle();
        assertEquals("Street", progressTitle());
        // The connecting key is the SSID joined to the BSSID, here "Streetaa:00:00:00:00:02".
        assertTrue(ZoomyWifiManager.getInstance(app).isConnecting("Street" + STREET));
    }

    @Test
    public void connectedTapGoesToDiscoverAndAnotherNetworkIsConfirmedFirst() throws Exception {
        wifi.setConnectionInfo(info("Street", STREET));
        start();
        waitFor(() -> "Connected".equals(text(R.id.wifi_status_text)));
        assertEquals(View.VISIBLE, row("Street").findViewById(R.id.iv_state).getVisibility());
        row("Street").performClick();
        idle();
        // Tapping the connected network switches the pager to page 1.
        assertEquals(1, main.viewPager.getCurrentItem());

        // Tapping another network first asks for confirmation, and OK then opens the password
        // dialog.
        row("Home").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordInputDialog);
    }

    @Test
    public void confirmingANetworkTheSystemJoinedMeanwhileCountsAsConnected() throws Exception {
        wifi.setConnectionInfo(info("Home", "aa:00:00:00:00:03"));
        start();
        waitFor(() -> "Connected".equals(text(R.id.wifi_status_text)));
        row("Street").performClick();
        // The system joins Street while the confirmation is still open, so after OK the progress
        // dialog goes straight to success.
        linkUp("Street", STREET);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        DialogFragment progress = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("autoconnectdialog");
        assertTrue(progress.getView().findViewById(R.id.success_layout).isShown());
    }

    @Test
    public void sharingThePasswordOfTheConnectedNetworkReportsSuccess() throws Exception {
        wifi.setConnectionInfo(info("Home", "aa:00:00:00:00:03"));
        start();
        waitFor(() -> "Connected".equals(text(R.id.wifi_status_text)));
        // While connected, the share entry opens the password-sharing dialog.
        main.findViewById(R.id.share_layout_background).performClick();
        ShavePasswordDialog dialog = (ShavePasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_shave)).setText("homepass1");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();

        linkUp("Home", "aa:00:00:00:00:03");
        // The whole window's text tree is searched, since the success message is not one known
        // view.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Password shared successfully"));
    }

    @Test
    public void leavingRightAfterTheConnectionSucceedsOpensNothingLater() throws Exception {
        start();
        row("Street").performClick();
        idle();
        linkUp("Street", STREET);
        waitFor(() -> "Connected".equals(text(R.id.wifi_status_text)));
        // Pausing within a second of "Connected" and then resuming must not start the floating ad
        // later.
        controller.pause();
        idleFor(1);
        controller.resume();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Street", text(R.id.wifi_name));
    }

    /**
     * Idling after setup lets the fragment's posted loads run.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    /**
     * Measuring and laying out at 1080x1920 on every call makes the children match the adapter's
     * current data before they are read.
     */
    private RecyclerView list() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.wifi_list_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Children without tv_wifi_name, such as headers, are skipped.
     */
    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_wifi_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_wifi_name);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        // The error lists the names that are present, so a failed lookup shows what the list held.
        throw new AssertionError(name + " not in " + rowNames());
    }

    private String headerTitle(int position) {
        RecyclerView list = list();
        WifiListAdapter adapter = (WifiListAdapter) list.getAdapter();
        // Headers are created and bound directly through the adapter for a given position, not
        // taken from laid-out views.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, position);
        return ((TextView) header.itemView.findViewById(R.id.title)).getText().toString();
    }

    private List<String> menu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog);
        List<String> items = new ArrayList<>();
        // The title comes first, then each item's text, taken from views the adapter builds one by
        // one.
        items.add(((TextView) dialog.findViewById(R.id.tvMenuTitle)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.lvMenulist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvMenuName)).getText().toString());
        }
        return items;
    }

    private String progressTitle() {
        // The progress dialog is the fragment tagged "autoconnectdialog"; its title names the
        // network.
        DialogFragment progress = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("autoconnectdialog");
        assertNotNull("no progress dialog", progress);
        return ((TextView) progress.getView().findViewById(R.id.tv_wifis)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** What the system sends when the device joins the network. */
    private void linkUp(String ssid, String bssid) {
        // The connection info is set first, so code reacting to the CONNECTED state reads this
        // SSID and BSSID.
        wifi.setConnectionInfo(info(ssid, bssid));
        networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    private static void idle() {
        // Runs all main-looper work that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the clock forward by whole seconds and runs the delayed work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
