/*
 * Shows nearby Wi-Fi access points in a sticky-header list, a header that sums up the current
 * connection and its check result, and a panel asking the user to turn Wi-Fi on when it is off.
 * Data comes from the ZoomyWifiManager singleton through listeners added in onStart and removed in
 * onStop: access-point updates go to AccessPointUpdateHandler, connection changes come to this
 * class as a WifiConnectListener, password-lookup results go to passwordCallback, and scan events
 * arrive over EventBus. Each update is written into WifiListData, whose items back
 * WifiListAdapter; then the adapter is notified and the header is redrawn. Taps on rows or on the
 * header branch on connection state and check result to reconnect, open web login, show a share
 * dialog or send a broadcast. setWifiClosedView and setWifiListView switch between three layouts:
 * the connecting animation, the list and the Wi-Fi-closed panel.
 */
package com.obnelio.wifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sticky.header.ItemClickSupport;
import com.sticky.header.StickyHeaderDecoration;
import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.activity.WebLoginActivity;
import com.obnelio.wifi.adapter.WifiListAdapter;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.callback.WifiMonitorListener;
import com.obnelio.wifi.deviceadmin.DeviceAdminDialog;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.model.WifiConnectInfo;
import com.obnelio.wifi.model.WifiListData;
import com.obnelio.wifi.utils.WifiStateMonitor;
import com.obnelio.wifi.view.FindWifiFab;
import com.obnelio.wifi.view.RandomWifiIconView;
import com.obnelio.wifi.view.WaveView;
import com.obnelio.wifi.view.dialog.DoubleCheckDialog;
import com.obnelio.wifi.view.dialog.MenuDialog;
import com.obnelio.wifi.view.dialog.MenuDialogFactory;
import com.obnelio.wifi.view.dialog.PasswordInputDialog;
import com.obnelio.wifi.view.dialog.ShavePasswordDialog;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.ApUpdateListener;
import com.obnelio.wifilib.listener.PasswordCallback;
import com.obnelio.wifilib.listener.WifiConnectListener;
import com.obnelio.wifilib.util.WifiStateUtil;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as the click listener for the open-Wi-Fi button, as a WifiMonitorListener and as the
 * WifiConnectListener that receives every connection-state callback from the manager.
 */
public class WifiListFragment extends BaseFragment implements View.OnClickListener, WifiMonitorListener, WifiConnectListener {
    /**
     * Application context from AppContext, not the host activity; loadResources reads all strings
     * and drawables from it.
     */
    private Context context;
    private View rootView;

    // manager
    private ZoomyWifiManager wifiManager;
    /**
     * One instance is made in onCreate, so onStart and onStop add and remove the same listener
     * object.
     */
    private AccessPointUpdateHandler accessPointUpdateHandler;
    /**
     * Holds the rows shown in the list; the adapter is built from its getItems(), and every
     * callback below updates this object before calling notifyDataSetChanged.
     */
    private WifiListData dataManager;
    /**
     * Registered in onStart and unregistered in onStop. The connect callbacks also toggle it: it
     * is unregistered while connecting, after a failure, after a disconnect and after a password
     * error, and registered again on onWifiConnected.
     */
    private WifiStateMonitor wifiStateMonitor;

    // view
    private FindWifiFab findWifiFab;
    /**
     * A pull gesture runs findFreeWifi; the spinner stops in passwordCallback, or at once when
     * findFreeWifi gets false from the manager.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView stateImage;
    private TextView statusText;
    private ImageView statusImage;
    private TextView wifiNameText;
    private ImageView shareLayoutBackground;

    private WaveView waveView;
    private RandomWifiIconView iconView;
    private RecyclerView recyclerView;

    private RelativeLayout headerLayout;
    private RelativeLayout connectingLayout;

    private RelativeLayout wifiClosedLayout;
    private Button openWifiButton;
    private TextView animationDestText;

    private WifiListAdapter wifiListAdapter;

    // data
    private boolean wifiOpen;
    private List<AccessPoint> accessPointList;
    /**
     * Starts false and is only ever set to true, by either result of passwordCallback; until then,
     * each access-point update with Wi-Fi on starts findFreeWifi again.
     */
    private boolean passwordChecked;
    /**
     * Size of the latest access-point list, read by updateHeaderView when nothing is connected: 0
     * shows "No WiFi Nearby", any other count shows the hotspot text.
     */
    private int nearbyApCount;

    // const string
    private String connectedText;
    /**
     * Status strings filled once by loadResources during onCreate and combined in
     * updateHeaderView, for example connectedText, a space, then checkingText while the check
     * result is UNKNOWN.
     */
    private String connectingText;
    private String checkingText;
    private String networkAvailableText;
    private String checkFailText;
    private String loginText;
    private String timeoutText;

    // const drawable
    private Drawable connectIcon;
    /**
     * Icons loaded once in loadResources and swapped into stateImage and statusImage by the header
     * and closed-panel methods.
     */
    private Drawable refreshIcon;
    private Drawable shareIcon;
    private Drawable loginIcon;
    private Drawable connectingIcon;
    private Drawable wifiIcon;
    private Drawable warnIcon;
    private Drawable tickIcon;
    private Drawable closeIcon;
    private Drawable disconnectIcon;

    /**
     * wifiManager must be assigned before loadResources runs, because loadResources calls
     * wifiManager.isWifiEnabled() to set wifiOpen.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = AppContext.getContext();
        accessPointUpdateHandler = new AccessPointUpdateHandler();
        wifiManager = ZoomyWifiManager.getInstance(getContext());
        wifiStateMonitor = new WifiStateMonitor(getContext());
        // wifiOpen is read only here, so the first layout chosen in createView reflects the Wi-Fi
        // state when the fragment was created.
        loadResources();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The container and saved state are ignored; createView builds the whole hierarchy.
        return createView();
    }

    private View createView() {
        // Inflated with the application context and a null parent, so any layout params on the
        // root element are not applied from a container.
        rootView = View.inflate(context, R.layout.layout_wifi_open, null);
        // All four init methods must run before the setWifi* calls below, because those calls
        // touch views from every group.
        initListViews();
        initWaveViews();
        initHeaderViews();
        initWifiClosedViews();
        // With Wi-Fi on, setWifiClosedView(false) makes the header visible and
        // setWifiListView(false) then hides it again, leaving only the connecting animation until
        // the first access-point update calls setWifiListView(true). With Wi-Fi off, the closed
        // panel is shown.
        if (wifiOpen) {
            setWifiClosedView(false);
            setWifiListView(false);
        } else {
            setWifiClosedView(true);
        }
        // check permission
        if (DeviceAdminDialog.shouldShow(getActivity())) {
            new DeviceAdminDialog(getActivity()).show();
        }
        return rootView;
    }

    private void initListViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wifi_list_recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.wifi_list_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.blueColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down asks the manager to look for free Wi-Fi rather than just
                // rescanning.
                findFreeWifi();
            }
        });

        findWifiFab = (FindWifiFab) rootView.findViewById(R.id.fabbutton);
        findWifiFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button always opens MapActivity.
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        dataManager = new WifiListData();
        wifiListAdapter = new WifiListAdapter(getContext(), dataManager.getItems());
        // The decoration takes the adapter so that it can draw the sticky headers for the same
        // items.
        StickyHeaderDecoration itemDecoration = new StickyHeaderDecoration(wifiListAdapter);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(wifiListAdapter);

        // Taps act only on rows whose viewType is AP; rows of any other type are ignored.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The bound check skips positions past the current item count, which can happen
                // when a click arrives after the list has shrunk.
                if (position < wifiListAdapter.getItemCount()) {
                    WifiConnectInfo element = wifiListAdapter.getItem(position);
                    switch (element.viewType) {
                        case AP:
                            handleItemClick(element);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // A long press on an AP row opens the per-network menu built by MenuDialogFactory.
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                if (position < wifiListAdapter.getItemCount()) {
                    WifiConnectInfo element = wifiListAdapter.getItem(position);
                    switch (element.viewType) {
                        case AP:
                            showApDialog(element);
                            break;
                        default:
                            break;
                    }
                }
                // True is returned for every long press, so the press is consumed even when the
                // row is not an AP or no menu was shown.
                return true;
            }
        });
    }

    private void initWaveViews() {
        connectingLayout = (RelativeLayout) rootView.findViewById(R.id.connecting_animation_layout);
        waveView = (WaveView) rootView.findViewById(R.id.wave_view);
        iconView = (RandomWifiIconView) rootView.findViewById(R.id.random_icon_view);
        animationDestText = (TextView) rootView.findViewById(R.id.animation_dest_text);

        // The animations start as soon as the views are bound; only setWifiListView(true) stops
        // them, and setWifiClosedView(false) starts them again.
        waveView.start();
        iconView.startAnimation();
    }

    private void initWifiClosedViews() {
        wifiClosedLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_closed_layout);
        openWifiButton = (Button) rootView.findViewById(R.id.open_wifi_button);
        // The fragment itself handles the click, and onClick dispatches on the view id.
        openWifiButton.setOnClickListener(this);
    }

    private void initHeaderViews() {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        wifiNameText = (TextView) rootView.findViewById(R.id.wifi_name);
        statusText = (TextView) rootView.findViewById(R.id.wifi_status_text);
        statusImage = (ImageView) rootView.findViewById(R.id.status_img);
        stateImage = (ImageView) rootView.findViewById(R.id.wifi_state_img);
        shareLayoutBackground = (ImageView) rootView.findViewById(R.id.share_layout_background);
    }

    /**
     * There are two layouts. With no usable access point (null, no SSID and no BSSID, null state,
     * or a state that maps to DISCONNECTED) the header shows warning and connect icons with the
     * nearby count over two lines at 16sp. Otherwise it shows the SSID on one line at 20sp, with
     * status text and icons chosen from the state and check result.
     */
    private void updateHeaderView(final ConnectAccessPoint accessPoint, boolean showAnimation) {
        Logger.log("csc", "updateHeaderView");
        // The null test comes first in the || chain, so the getters after it are never called on a
        // null access point.
        if (accessPoint == null || (TextUtils.isEmpty(accessPoint.getSsid()) && TextUtils.isEmpty(accessPoint.getBssid()))
                || accessPoint.getState() == null || WifiStateUtil.getState(accessPoint.getState()) == NetworkInfo.State.DISCONNECTED) {
            Logger.log("csc", "null");
            stateImage.setImageDrawable(warnIcon);
            statusImage.setImageDrawable(connectIcon);
            wifiNameText.setMaxLines(2);
            statusText.setVisibility(View.GONE);
            if (nearbyApCount == 0) {
                wifiNameText.setText("No WiFi Nearby");
            } else {
                // For example, 5 gives "5 WiFi hotspots", a line break, then "found nearby".
                // maxLines 2 lets both lines show.
                wifiNameText.setText(nearbyApCount + " WiFi hotspots\nfound nearby");
            }
            wifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Passing null makes handleHeaderClick fall back to
            // wifiManager.getConnectedAccessPoint(), so a tap still reaches a connection that is
            // known only to the manager.
            shareLayoutBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleHeaderClick(null);
                }
            });
        } else {
            statusText.setVisibility(View.VISIBLE);
            wifiNameText.setMaxLines(1);
            wifiNameText.setText(accessPoint.getSsid());
            wifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            NetworkInfo.State state;
            // If getState returns null, no status text, icon or click listener is set in this
            // branch, so the header keeps whatever listener and icons it had before.
            state = WifiStateUtil.getState(accessPoint.getState());
            if (state != null) {
                // CONNECTING sets only the text and icons; a mapped state other than CONNECTING or
                // CONNECTED updates the SSID but leaves the earlier status in place.
                if (state.equals(NetworkInfo.State.CONNECTING)) {
                    statusText.setText(connectingText);
                    stateImage.setImageDrawable(warnIcon);
                    statusImage.setImageDrawable(connectingIcon);
                }
                if (state.equals(NetworkInfo.State.CONNECTED)) {
                    // This default text is shown only when the check result falls into the default
                    // case below.
                    String statusString = context.getString(R.string.wifi_checked);
                    switch (accessPoint.getCheckResult()) {
                        case UNKNOWN:
                            // The UNKNOWN case changes no icons, so the icons from the previous
                            // header state stay until the check finishes.
                            statusString = connectedText.concat(" ").concat(checkingText);
                            break;
                        case FAIL:
                            statusString = checkFailText;
                            stateImage.setImageDrawable(warnIcon);
                            statusImage.setImageDrawable(refreshIcon);
                            break;
                        case LOGIN:
                            statusString = loginText;
                            stateImage.setImageDrawable(warnIcon);
                            statusImage.setImageDrawable(loginIcon);
                            break;
                        case SUCCESS:
                            statusString = connectedText;
                            // A shareable network shows the share icon, and in handleHeaderClick a
                            // tap on it opens ShavePasswordDialog instead of sending the discovery
                            // broadcast.
                            if (accessPoint.isShareable()) {
                                statusImage.setImageDrawable(shareIcon);
                            } else {
                                statusImage.setImageDrawable(wifiIcon);
                            }
                            stateImage.setImageDrawable(tickIcon);
                            break;
                        case TIMEOUT:
                            statusString = timeoutText;
                            stateImage.setImageDrawable(warnIcon);
                            statusImage.setImageDrawable(refreshIcon);
                            break;
                        default:
                            break;
                    }
                    statusText.setText(statusString);
                }
                // The listener captures this accessPoint, so a tap acts on the state as it was
                // when the header was drawn; handleHeaderClick asks the manager again only if that
                // state is null.
                shareLayoutBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleHeaderClick(accessPoint);
                    }
                });
            }
        }
    }

    private void loadResources() {
        // wifiOpen is set here and not refreshed later; the live Wi-Fi state is tracked through
        // onResume and updateWifiSwitchState instead.
        wifiOpen = wifiManager.isWifiEnabled();
        connectedText = context.getString(R.string.wifi_connected);
        connectingText = context.getString(R.string.wifi_connecting);
        checkingText = context.getString(R.string.hv_wifi_checking);
        networkAvailableText = context.getString(R.string.network_available);
        checkFailText = context.getString(R.string.hv_wifi_checked_fail);
        loginText = context.getString(R.string.hv_wifi_checked_login);
        timeoutText = context.getString(R.string.hv_wifi_checked_timeout);
        loginIcon = context.getResources().getDrawable(R.drawable.weblogin_btn_w_b);
        refreshIcon = context.getResources().getDrawable(R.drawable.refresh_ico_w_b);
        shareIcon = context.getResources().getDrawable(R.drawable.share_ico_w_b);
        connectIcon = context.getResources().getDrawable(R.drawable.connect_ico_w_b);
        wifiIcon = context.getResources().getDrawable(R.drawable.wifi_ico_w_b);
        closeIcon = context.getResources().getDrawable(R.drawable.ico_wifi_close_header);
        connectingIcon = context.getResources().getDrawable(R.drawable.connecting_ico_w_b);
        disconnectIcon = context.getResources().getDrawable(R.drawable.ico_disconnect_header_s);
        warnIcon = context.getResources().getDrawable(R.drawable.ico_warn_header_s);
        tickIcon = context.getResources().getDrawable(R.drawable.tick_ico);
    }

    /**
     * true shows the closed panel, hides the list and the animation, and writes fixed header text;
     * it does not change headerLayout visibility. false shows the animation and the header,
     * restarts both animations and hides the closed panel; the list stays hidden until the next
     * access-point update.
     */
    private void setWifiClosedView(boolean isWifiClosedView) {
        Logger.log("setIsWifiClosedView");
        if (isWifiClosedView) {
            // The button is made clickable again so the user can retry; onClick disables it once
            // setWifiEnabled returns true.
            openWifiButton.setClickable(true);
            wifiClosedLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.GONE);
            stateImage.setImageDrawable(warnIcon);
            statusText.setVisibility(View.VISIBLE);
            wifiNameText.setMaxLines(1);
            // These header strings are fixed English literals, unlike the status strings loaded
            // from resources.
            wifiNameText.setText("WiFi is Close");
            wifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Please Open WiFi");
            statusImage.setImageDrawable(closeIcon);
        } else {
            recyclerView.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            waveView.start();
            iconView.startAnimation();
            wifiClosedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the list with the header, hides the other panels and stops the animations. false
     * shows only the animation layout and hides the header, and it does not restart the
     * animations.
     */
    private void setWifiListView(boolean isWifiListView) {
        Logger.log("setIsWifiListView", isWifiListView);
        if (isWifiListView) {
            recyclerView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            wifiClosedLayout.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.GONE);
            stopAnimations();
        } else {
            connectingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            wifiClosedLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    private void stopAnimations() {
        iconView.stopAnimation();
        waveView.stop();
    }

    /**
     * Each registration here has a matching removal in onStop; the scan starts after the
     * access-point listener is added, so its results can reach accessPointUpdateHandler.
     */
    @Override
    public void onStart() {
        Logger.log("onStart");
        super.onStart();
        wifiManager.addAccessPointListener(accessPointUpdateHandler);
        wifiManager.startScan();
        wifiManager.addPasswordCallback(passwordCallback);
        wifiManager.addConnectListener(this);
        wifiStateMonitor.register(this);
        // EventBus registration lets onEventMainThread receive ScanEvent on the main thread;
        // greenrobot EventBus finds that method by its name.
        EventBus.getDefault().register(this);
    }

    /**
     * Removes every listener added in onStart and stops scanning, so no callback touches this
     * fragment's views while it is stopped.
     */
    @Override
    public void onStop() {
        Logger.log("onStop");
        super.onStop();
        wifiManager.removeAccessPointListener(accessPointUpdateHandler);
        wifiManager.stopScan();
        wifiManager.removePasswordCallback(passwordCallback);
        wifiManager.removeConnectListener(this);
        EventBus.getDefault().unregister(this);
        wifiStateMonitor.unregister(this);
    }

    @Override
    public void onResume() {
        Logger.log("onResume");
        super.onResume();
        Logger.log("onResume get access point");
        // Asks for a fresh access-point list, which comes back through accessPointUpdateHandler.
        wifiManager.updateAccessPoints();
        // Paired with setForeground(false) in onPause.
        wifiManager.setForeground(true);
        // The check is rerun on every resume until it reports SUCCESS. This line dereferences
        // getConnectedAccessPoint(), so it must not be null here.
        if (wifiManager.getConnectedAccessPoint().getCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
            Logger.log("checkWifiHttpResult");
            wifiManager.checkWifiHttpResult();
        }
        // Catches Wi-Fi being turned off while the fragment was paused; switching back after Wi-Fi
        // comes on is left to updateWifiSwitchState.
        if (!wifiManager.isWifiEnabled()) {
            setWifiClosedView(true);
        }
        // Page start and end analytics are paired across onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("ENTER_WIFI_FRAGMENT");
    }

    @Override
    public void onPause() {
        Logger.log("onPause");
        super.onPause();
        wifiManager.setForeground(false);
        MobclickAgent.onPageEnd("ENTER_WIFI_FRAGMENT");
    }

    /**
     * Both outcomes stop the find animation and the refresh spinner and set passwordChecked, so
     * later access-point updates no longer start findFreeWifi. Only success starts a new scan to
     * refresh the list.
     */
    private PasswordCallback passwordCallback = new PasswordCallback() {
        @Override
        public void onGetPasswordSuccess() {
            Logger.log("onGetPasswordSuccess");
            findWifiFab.stopAnimation();
            wifiManager.startScan();
            passwordChecked = true;
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onGetPasswordFail(String msg) {
            Logger.log("onGetPasswordFail");
            findWifiFab.stopAnimation();
            Logger.log("onGetPasswordFail " + msg);
            swipeRefreshLayout.setRefreshing(false);
            passwordChecked = true;
        }
    };

    @Override
    public void onClick(View view) {
        // The open-Wi-Fi button is the only view with this fragment as its click listener.
        switch (view.getId()) {
            case R.id.open_wifi_button:
                Logger.log("onclick");
                // The button is disabled only when setWifiEnabled returns true; on false it stays
                // clickable for another try, and the analytics event is sent either way.
                if (wifiManager.setWifiEnabled(true)) {
                    openWifiButton.setClickable(false);
                }
                MobclickAgent.onEvent(getContext(), "OPEN_WIFI_SWITCH");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(String text, String extra) {
    }

    /**
     * The event only triggers the update; the Wi-Fi state itself is read from the manager.
     */
    public void onEventMainThread(WifiEvents.ScanEvent scanEvent) {
        updateWifiSwitchState();
    }

    /**
     * DISABLING and DISABLED make the button clickable, and DISABLED also shows the closed panel.
     * ENABLING and ENABLED disable it, and ENABLED shows the animation view through
     * setWifiClosedView(false). Any other state, such as WIFI_STATE_UNKNOWN, changes nothing.
     */
    private void updateWifiSwitchState() {
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                openWifiButton.setClickable(true);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                openWifiButton.setClickable(true);
                setWifiClosedView(true);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                openWifiButton.setClickable(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                openWifiButton.setClickable(false);
                setWifiClosedView(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiConnecting(ConnectAccessPoint currentConnectAccessPoint) {
        // The state monitor stays unregistered for the whole connection attempt and is registered
        // again in onWifiConnected.
        wifiStateMonitor.unregister(this);
        dataManager.updateConnectAccessPoint(currentConnectAccessPoint);
        wifiListAdapter.notifyDataSetChanged();
        updateHeaderView(currentConnectAccessPoint, true);
    }

    @Override
    public void onWifiConnected(ConnectAccessPoint connectedAccessPoint, String ip, long time) {
        wifiStateMonitor.register(this);
        Logger.log("onWifiConnected listfragment");
        // The "Wifi_Share_Bssid" preference holds a BSSID. When the connected network matches it,
        // the share counts as a success: the analytics event fires, the key is cleared so this
        // runs only once, a snackbar is shown and the share status is set to 1.
        if (Prefs.getString("Wifi_Share_Bssid", "").equals(connectedAccessPoint.getBssid())) {
            MobclickAgent.onEvent(getContext(), "SHARE_SUCCESS");
            Prefs.putString("Wifi_Share_Bssid", "");
            showSnackbar(context.getString(R.string.share_success));
            connectedAccessPoint.setShareStatus(1);
        }
        // The list replaces the animation only when the manager is no longer connecting; otherwise
        // the current layout stays.
        if (!wifiManager.isConnecting()) {
            Logger.log("set visible");
            setWifiListView(true);
        }
        dataManager.updateConnectAccessPoint(connectedAccessPoint);
        wifiListAdapter.notifyDataSetChanged();
        updateHeaderView(connectedAccessPoint, false);
        // Rescans after connecting so the list reflects the new connection.
        wifiManager.startScan();
    }

    @Override
    public void onWifiInfoUpdated(ConnectAccessPoint connectedAccessPoint, String ip, long time) {

    }

    @Override
    public void onWifiDisconnecting(ConnectAccessPoint disConnectingAccessPoint) {
        // The data, the adapter and the header are refreshed in the same order as in the other
        // connection callbacks, so rows and header stay consistent.
        dataManager.updateConnectAccessPoint(disConnectingAccessPoint);
        wifiListAdapter.notifyDataSetChanged();
        updateHeaderView(disConnectingAccessPoint, false);
    }

    @Override
    public void onWifiDisconnected(ConnectAccessPoint disConnectingAccessPoint) {
        Logger.log("csc", "list onWifiDisconnected");
        wifiStateMonitor.unregister(this);
        MobclickAgent.onEvent(getContext(), "WIFI_DISCONNECTED");
        dataManager.updateConnectAccessPoint(disConnectingAccessPoint);
        wifiListAdapter.notifyDataSetChanged();
        // null is passed instead of the access point, so the header always switches to the
        // nearby-count layout after a disconnect.
        updateHeaderView(null, false);
    }

    @Override
    public void onWifiConnectFailed(ConnectAccessPoint failedAccessPoint, int reason) {
        wifiStateMonitor.unregister(this);
        // The list is shown so the connecting animation does not stay on screen after a failure.
        setWifiListView(true);
        // The failed access point may be null; the data is updated only when it exists, while
        // updateHeaderView accepts null and shows the nearby count.
        if (failedAccessPoint != null) {
            dataManager.updateConnectAccessPoint(failedAccessPoint);
        }
        wifiListAdapter.notifyDataSetChanged();
        updateHeaderView(failedAccessPoint, false);
        MobclickAgent.onEvent(getContext(), "CONNECT_WIFI_FAILED");

    }

    @Override
    public void onWifiPasswordError(ConnectAccessPoint accessPoint) {
        wifiStateMonitor.unregister(this);
        dataManager.updateConnectAccessPoint(accessPoint);
        wifiListAdapter.notifyDataSetChanged();
        updateHeaderView(accessPoint, false);
        // After the header is refreshed, the password dialog opens again for the same network; the
        // ConnectAccessPoint is passed where an AccessPoint is expected.
        showAccessPointDialog(accessPoint);
    }

    /**
     * The list is always stored, but rows and header are updated only while Wi-Fi is enabled.
     * connectAccessPoint must be non-null here, because its signal level is read for the log.
     */
    private class AccessPointUpdateHandler implements ApUpdateListener {
        @Override
        public void onAccessPointsUpdated(List<AccessPoint> accessPoints, ConnectAccessPoint connectAccessPoint) {
            accessPointList = accessPoints;
            if (wifiManager.isWifiEnabled()) {
                Logger.log("csc", connectAccessPoint.getSignalLevel());
                dataManager.setAccessPoints(accessPoints, connectAccessPoint);
                wifiListAdapter.notifyDataSetChanged();
                setWifiListView(true);
                // The count is set before updateHeaderView so the header uses this list; for
                // example, 5 access points with no connection show "5 WiFi hotspots" then "found
                // nearby".
                nearbyApCount = accessPoints.size();
                updateHeaderView(connectAccessPoint, false);
                // Runs on every update until passwordCallback reports a result.
                if (!passwordChecked) {
                    findFreeWifi();
                }
            }
        }
    }

    /**
     * If neither the argument nor the manager gives an access point with a state, the tap does
     * nothing. When connected, FAIL and TIMEOUT disconnect and reconnect, LOGIN opens web login,
     * and SUCCESS opens the share dialog or sends the discovery broadcast. CONNECTING and every
     * other state are ignored.
     */
    private void handleHeaderClick(ConnectAccessPoint connectAccessPoint) {
        if (connectAccessPoint == null || connectAccessPoint.getState() == null) {
            connectAccessPoint = wifiManager.getConnectedAccessPoint();
            if (connectAccessPoint == null || connectAccessPoint.getState() == null) {
                return;
            }
        }
        NetworkInfo.State state = WifiStateUtil.getState(connectAccessPoint.getState());
        ZoomyWifiConstant.APCheckResult result = connectAccessPoint.getCheckResult();
        // A new WifiConnectInfo is reset and then filled from the access point, so connectWifi
        // sees that network's type, SSID, BSSID, security and password.
        WifiConnectInfo connectInfo = WifiConnectInfo.create();
        connectInfo.reset();
        connectInfo.update(connectAccessPoint);
        if (state == NetworkInfo.State.CONNECTING) {
            // nothing
        } else if (state == NetworkInfo.State.CONNECTED) {
            // result must be non-null here, because a switch on a null enum throws
            // NullPointerException.
            switch (result) {
                case FAIL:
                    wifiManager.disconnect();
                    connectWifi(connectInfo);
                    break;
                case LOGIN:
                    Logger.log("Login");
                    openWebLogin();
                    break;
                case TIMEOUT:
                    wifiManager.disconnect();
                    connectWifi(connectInfo);
                    break;
                case SUCCESS:
                    if (connectAccessPoint.isShareable()) {
                        showConnectedDialog(connectAccessPoint);
                    } else {
                        sendDiscoveryBroadcast();
                    }
                    break;
                default:
                    break;
            }
        } else {
            //nothing
        }
    }

    /**
     * For the current row this mirrors handleHeaderClick but uses the row's own detailedState and
     * checkResult; for a shareable SUCCESS it passes the manager's connected access point to the
     * dialog. Any other row, or a current row in any other state, goes through confirmConnect.
     */
    private void handleItemClick(WifiConnectInfo connectInfo) {
        if (connectInfo.isCurrent()) {
            NetworkInfo.State state = WifiStateUtil.getState(connectInfo.detailedState);
            ZoomyWifiConstant.APCheckResult result = connectInfo.checkResult;
            if (state == NetworkInfo.State.CONNECTING) {
                //nothing
            } else if (state == NetworkInfo.State.CONNECTED) {
                switch (result) {
                    case FAIL:
                        wifiManager.disconnect();
                        connectWifi(connectInfo);
                        break;
                    case LOGIN:
                        Logger.log("Login");
                        openWebLogin();
                        break;
                    case TIMEOUT:
                        wifiManager.disconnect();
                        connectWifi(connectInfo);
                        break;
                    case SUCCESS:
                        if (connectInfo.isShareable()) {
                            showConnectedDialog(wifiManager.getConnectedAccessPoint());
                        } else {
                            sendDiscoveryBroadcast();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                confirmConnect(connectInfo);
            }
        } else {
            confirmConnect(connectInfo);
        }
    }

    private void confirmConnect(final WifiConnectInfo connectInfo) {
        // Connects straight away when no network is identified by SSID or BSSID, and asks for
        // confirmation otherwise. Both calls require getConnectedAccessPoint() to be non-null.
        if (TextUtils.isEmpty(wifiManager.getConnectedAccessPoint().getSsid()) && TextUtils.isEmpty(wifiManager.getConnectedAccessPoint().getBssid())) {
            connectWifi(connectInfo);
        } else {
            // OK dismisses the dialog and then connects; No only dismisses it.
            final DoubleCheckDialog dialog = new DoubleCheckDialog(getActivity());
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    connectWifi(connectInfo);
                }
            });
            dialog.setNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            // The window size comes from the with and small_hight dimensions and is set before
            // show.
            dialog.getWindow().setLayout(
                    (int) getResources().getDimension(R.dimen.with),
                    (int) getResources().getDimension(R.dimen.small_hight));
            dialog.show();

        }
    }

    /**
     * A null connectInfo does nothing. For each known type, a progress dialog is shown before the
     * connect call and dismissed, with a snackbar, only when the call returns false. An unlisted
     * type sends only the click analytics event.
     */
    private void connectWifi(WifiConnectInfo connectInfo) {
        AutoConnectDialogFragment fragment;
        if (connectInfo != null) {
            MobclickAgent.onEvent(getContext(), "CLICK_LIST_TO_CONNECT");
            switch (connectInfo.wifiType) {
                case DOWNLOAD_PASSWORD_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_DOWNLOAD_PASSWORD_WIFI");
                    fragment = new AutoConnectDialogFragment();
                    // The dialog is shown before connecting so it is on screen during the attempt;
                    // both dialog calls depend on getActivity() being non-null.
                    fragment.show(getActivity().getSupportFragmentManager(), "autoconnectdialog");
                    // Downloaded-password networks pass the stored password to
                    // connectWithDownloadedPassword.
                    if (!wifiManager.connectWithDownloadedPassword(connectInfo.ssid, connectInfo.bssid,
                            connectInfo.security, connectInfo.password)) {
                        showSnackbar(context.getResources().getString(R.string.connect_wifi_failed));
                        fragment.dismiss();
                    }
                    break;
                case AIRPORT_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_AIRPORT_WIFI");
                    fragment = new AutoConnectDialogFragment();
                    fragment.show(getActivity().getSupportFragmentManager(), "autoconnectdialog");
                    // Airport, WIFI_ID, ZOOMY and open networks all call connect with an empty
                    // password.
                    if (!wifiManager.connect(connectInfo.ssid, connectInfo.bssid,
                            connectInfo.security, "")) {
                        fragment.dismiss();
                        showSnackbar(context.getResources().getString(R.string.connect_wifi_failed));
                    }
                    break;
                case WIFI_ID_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_WIFIID_WIFI");
                    fragment = new AutoConnectDialogFragment();
                    fragment.show(getActivity().getSupportFragmentManager(), "autoconnectdialog");
                    if (!wifiManager.connect(connectInfo.ssid, connectInfo.bssid,
                            connectInfo.security, "")) {
                        showSnackbar(context.getResources().getString(R.string.connect_wifi_failed));
                        fragment.dismiss();
                    }
                    break;
                case ZOOMY_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_ZOOMY_WIFI");
                    fragment = new AutoConnectDialogFragment();
                    fragment.show(getActivity().getSupportFragmentManager(), "autoconnectdialog");
                    if (!wifiManager.connect(connectInfo.ssid, connectInfo.bssid,
                            connectInfo.security, "")) {
                        fragment.dismiss();
                        showSnackbar(context.getResources().getString(R.string.connect_wifi_failed));
                    }
                    break;
                case OPEN_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_OPEN_WIFI");
                    fragment = new AutoConnectDialogFragment();
                    fragment.show(getActivity().getSupportFragmentManager(), "autoconnectdialog");
                    if (!wifiManager.connect(connectInfo.ssid, connectInfo.bssid,
                            connectInfo.security, "")) {
                        showSnackbar(context.getResources().getString(R.string.connect_wifi_failed));
                        fragment.dismiss();
                    }
                    break;
                case PASSWORD_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_PASSWORD_WIFI");
                    // A password network with a known password connects directly; without one, the
                    // password dialog opens instead and no progress dialog is shown.
                    if (connectInfo.hasPassword()) {
                        fragment = new AutoConnectDialogFragment();
                        fragment.show(getActivity().getSupportFragmentManager(), "autoconnectdialog");
                        if (!wifiManager.connectWithPassword(connectInfo.ssid, connectInfo.bssid,
                                connectInfo.security, connectInfo.password)) {
                            showSnackbar(context.getResources().getString(R.string.connect_wifi_failed));
                            fragment.dismiss();
                        }
                    } else {
                        showAccessPointDialog(connectInfo.getAccessPoint());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showApDialog(final WifiConnectInfo connectInfo) {
        // The factory may return null, and then the long press shows nothing but is still
        // consumed.
        MenuDialog dialog = MenuDialogFactory.createMenuDialog(getActivity(), connectInfo);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void showConnectedDialog(ConnectAccessPoint connectAccessPoint) {
        // The share dialog is sized from the with and hight dimensions before it is shown.
        ShavePasswordDialog dialog = new ShavePasswordDialog(getContext(), connectAccessPoint);
        dialog.getWindow().setLayout(
                (int) context.getResources().getDimension(R.dimen.with),
                (int) context.getResources().getDimension(R.dimen.hight));
        dialog.show();
    }

    private void showAccessPointDialog(AccessPoint accessPoint) {
        // Needs the activity's support fragment manager, so the host must be a FragmentActivity.
        PasswordInputDialog dialog = new PasswordInputDialog(getContext(),
                accessPoint, getActivity().getSupportFragmentManager());
        dialog.getWindow().setLayout(
                (int) context.getResources().getDimension(R.dimen.with),
                (int) context.getResources().getDimension(R.dimen.hight));
        dialog.show();
    }

    private void openWebLogin() {
        // Starts WebLoginActivity with a title from resources and a fixed url extra, used when the
        // check result is LOGIN.
        Intent intent = new Intent(getContext(), WebLoginActivity.class);
        intent.putExtra("title", context.getResources().getString(R.string.web_auth));
        intent.putExtra("url", "http://www.apple.com/");
        startActivity(intent);
    }

    private void findFreeWifi() {
        Logger.log("findFreeWifi");
        // The time of the attempt is saved before the request whether or not the request starts.
        Prefs.putLong("last_find_wifi_time", System.currentTimeMillis());
        // A false return means no search is running, so the animation and spinner stop at once;
        // otherwise passwordCallback stops them.
        if (!wifiManager.findFreeWifi()) {
            findWifiFab.stopAnimation();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showSnackbar(String message) {
        // The snackbar appears only when the fragment is attached and the host, cast to
        // BaseActivity, supplies a snackbar view; a host of another type would make the cast
        // throw.
        if (getActivity() != null && ((BaseActivity) getActivity()).getSnackbarView() != null) {
            View snackbarView = ((BaseActivity) getActivity()).getSnackbarView();
            if (snackbarView != null) {
                Snackbar.make(snackbarView, message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void sendDiscoveryBroadcast() {
        // An implicit broadcast with the action "goto.discovery.page", sent through the
        // application context to any receiver registered for that action.
        Intent intent = new Intent();
        intent.setAction("goto.discovery.page");
        AppContext.getContext().sendBroadcast(intent);
    }

}
