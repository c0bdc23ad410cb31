/*
 * Shows the connected network's status and tool shortcuts, switching between a connected panel and
 * a no-Wi-Fi panel as the Wi-Fi manager, a WifiStateMonitor, a traffic helper and connectivity
 * broadcasts report changes. The listeners and the traffic helper are attached in onStart and
 * detached in onStop. The broadcast receiver is registered when the view is built and unregistered
 * in onDestroy. On a Wi-Fi connection it fetches the public IP and shows the BSSID, and the
 * access-point callbacks show the password row only for one Wi-Fi type. Rate reports become a
 * one-decimal KB or MB figure, and each shortcut row opens an activity or, for the password row, a
 * delayed dialog.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.listener.TrafficListener;
import com.obnelio.wifi.listener.WifiConnectionListener;
import com.obnelio.wifi.utils.TrafficStatsHelper;
import com.obnelio.wifi.utils.WifiStateMonitor;
import com.obnelio.wifi.view.dialog.PasswordDialog;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.AccessPointListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import hybrid.AdLoader;
import hybrid.AdView2;
import hybrid.HybridAdPlacement;
import hybrid.listener.AdLoadListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener,WifiConnectionListener,TrafficListener,AccessPointListener{
    private RelativeLayout wifiOkLayout;
    private RelativeLayout boostLayout;
    private RelativeLayout devicesLayout;
    private RelativeLayout speedLayout;
    private RelativeLayout viewPassLayout;
    private RelativeLayout appLockLayout;
    private RelativeLayout noWifiLayout;
    private RelativeLayout wifiTypeLayout;
    private ImageView noWifiIcon;
    private TextView wifiTimeText;
    private TextView wifiMsText;
    private TextView durationText;
    private TextView trafficText;
    private TextView ipText;
    private TextView macText;
    private ImageView scanIcon;
    private ImageView appIconView;
    private TrafficStatsHelper trafficHelper;
    private ObjectAnimator scanAnimator;
    private ZoomyWifiManager wifiManager;
    private WifiStateMonitor networkHelper;
    private AdView2 floatingAd;
    /**
     * Bound to the looper of the thread that constructs the fragment; it only carries the delayed
     * showDialogTask, which onDestroy removes.
     */
    Handler uiHandler=new Handler(Looper.myLooper()){};
    /**
     * Posted by loadFloatingAd; opens the password dialog for the access point the Wi-Fi manager
     * currently reports as connected.
     */
    Runnable showDialogTask=new Runnable() {
        @Override
        public void run() {
            showDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are built once per fragment instance with the application context and reused
        // across start/stop cycles; this fragment is their listener only while started.
        trafficHelper = new TrafficStatsHelper(AppContext.getContext());
        wifiManager= ZoomyWifiManager.getInstance(AppContext.getContext());
        networkHelper=new WifiStateMonitor(AppContext.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // scanIcon is already set here because onCreateView runs before onStart; each start builds
        // a new animator, which onStop cancels.
        startScanAnimation();
        wifiManager.addListener(this);
        networkHelper.addListener(this);
        trafficHelper.addListener(this);
        // The helper is started only after this fragment is registered as its listener, and onStop
        // removes the listener before stopping it.
        trafficHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelScanAnimation();
        trafficHelper.removeListener(this);
        trafficHelper.stop();
        wifiManager.removeListener(this);
        networkHelper.removeListener(this);
    }

    private void cancelScanAnimation() {
        // The null check covers onStop being reached before startScanAnimation has built an
        // animator.
        if (scanAnimator !=null && scanAnimator.isRunning()){
            scanAnimator.cancel();
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        return createView();
    }


    /**
     * Inflates without a parent, caches each view that the callbacks update, wires the five
     * shortcut rows and registers the connectivity receiver that onDestroy unregisters.
     */
    private View createView() {
        View mainView=View.inflate(getContext(), R.layout.layout_discover_view,null);
        wifiOkLayout= (RelativeLayout) mainView.findViewById(R.id.rl_wifi_ok);
        boostLayout= (RelativeLayout) mainView.findViewById(R.id.rl_boost);
        devicesLayout= (RelativeLayout) mainView.findViewById(R.id.rl_devices);
        speedLayout= (RelativeLayout) mainView.findViewById(R.id.rl_speed);
        viewPassLayout= (RelativeLayout) mainView.findViewById(R.id.rl_view_pass);
        appLockLayout= (RelativeLayout) mainView.findViewById(R.id.rl_applock);
        wifiTypeLayout= (RelativeLayout) mainView.findViewById(R.id.rl_wifi_type);
        noWifiLayout= (RelativeLayout) mainView.findViewById(R.id.rl_no_wifi);
        noWifiIcon= (ImageView) mainView.findViewById(R.id.iv_wifi_no);
        wifiTimeText= (TextView) mainView.findViewById(R.id.tv_wifi_time);
        wifiMsText= (TextView) mainView.findViewById(R.id.tv_wifi_ms);
        durationText= (TextView) mainView.findViewById(R.id.tv_duration_time);
        trafficText= (TextView) mainView.findViewById(R.id.tv_trafic_time);
        ipText= (TextView) mainView.findViewById(R.id.tv_ip_time);
        macText= (TextView) mainView.findViewById(R.id.tv_mac_time);
        scanIcon= (ImageView) mainView.findViewById(R.id.iv_scan);
        appIconView= (ImageView) mainView.findViewById(R.id.iv_icon_app);
        setClickListeners();
        registerWifiReceiver();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to true, so the app icon stays hidden until applocktag is stored
        // as false.
        if(Prefs.getBoolean("applocktag",true))
            appIconView.setVisibility(View.GONE);
        else
            appIconView.setVisibility(View.VISIBLE);
    }

    private void startScanAnimation() {
        // One full turn every 5 s at constant speed, restarting from 0 degrees until cancelled.
        scanAnimator = ObjectAnimator.ofFloat(scanIcon, "rotation", 0f, 360f);
        scanAnimator.setDuration(5000L);
        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.start();
    }

    private void setClickListeners() {
        boostLayout.setOnClickListener(this);
        devicesLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        viewPassLayout.setOnClickListener(this);
        appLockLayout.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; the status panels get no click listener, so only the five shortcut
     * rows reach this switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_boost:
                openBoost();
                break;
            case R.id.rl_devices:
                openDevices();
                break;
            case R.id.rl_speed:
                openSpeedTest();
                break;
            case R.id.rl_view_pass:
                loadFloatingAd();
                break;
            case R.id.rl_applock:
                openAppLock();
                break;
        }
    }

    private void loadFloatingAd() {
        // The dialog opens 500 ms after the click whether or not the ad has loaded, unless the
        // fragment is destroyed first. The ad result only sets floatingAd.
        uiHandler.postDelayed(showDialogTask,500);
        AdLoader.load(HybridAdPlacement.tools_ad, new AdLoadListener() {
            @Override
            public void onAdLoaded(AdView2 adView) {
                Logger.log("on floating view loaded");
                floatingAd=adView;
            }

            @Override
            public void onAdFailed(int errorCode) {

            }
        });
    }

    private void showDialog() {
        // The window size comes from two dimension resources, truncated from float pixels to int,
        // and is set before show.
        PasswordDialog passwordDialog=new PasswordDialog(getContext(),wifiManager.getConnectedAccessPoint(),null);
        passwordDialog.getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.showdialogw),
                (int) getContext().getResources().getDimension(R.dimen.showdialogx));
        passwordDialog.show();

    }

    private void openAppLock() {
        startActivity(new Intent(AppContext.getContext(),AppLockActivity.class));
    }

    private void openDevices() {
        startActivity(new Intent(AppContext.getContext(), DevicesActivity.class));
    }

    private void openSpeedTest() {
        startActivity(new Intent(AppContext.getContext(), SpeedTestActivity.class));
    }

    private void openBoost() {
        startActivity(new Intent(AppContext.getContext(), BoostActivity.class));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed dialog so it cannot run after the fragment is gone, then
        // unregisters the receiver added in createView.
        uiHandler.removeCallbacks(showDialogTask);
        getContext().unregisterReceiver(wifiStateReceiver);
    }

    private void registerWifiReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(wifiStateReceiver,filter);
    }

    /**
     * Only CONNECTIVITY_ACTION is handled, although the filter also lists the Wi-Fi state and
     * network state actions; those two fall through with no effect.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 接收网络改变信号
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null)
                    return;
                // A CONNECTED state must also pass DimenUtils.isNetworkConnected before any view
                // changes.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    if (!DimenUtils.isNetworkConnected(AppContext.getContext()))
                        return;

                    // Wi-Fi shows the connected panel and refreshes the IP and BSSID;
                    // viewPassLayout is left unchanged here, because only the access-point
                    // callbacks decide when to show it.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiTypeLayout.setVisibility(View.VISIBLE);
                        noWifiLayout.setVisibility(View.GONE);
                        wifiOkLayout.setVisibility(View.VISIBLE);
                        noWifiIcon.setVisibility(View.GONE);
                        loadQueryIp();
                        macText.setText(getConnectedBssid());

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Mobile data counts as no Wi-Fi, so the no-Wi-Fi panel and icon are
                        // shown; any other network type changes nothing.
                        wifiTypeLayout.setVisibility(View.GONE);
                        noWifiLayout.setVisibility(View.VISIBLE);
                        wifiOkLayout.setVisibility(View.GONE);
                        noWifiIcon.setVisibility(View.VISIBLE);
                    }
                } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    // On disconnect the password row is hidden too; states other than CONNECTED
                    // and DISCONNECTED are ignored.
                    viewPassLayout.setVisibility(View.GONE);
                    wifiTypeLayout.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    wifiOkLayout.setVisibility(View.GONE);
                    noWifiIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * byte_rate is divided by 1024 for the KB suffix and again when that exceeds 900. For example,
     * 2048 shows 2.0 with the KB string, while 1048576 gives 1024, which is over 900, so it shows
     * 1.0 with the MB string.
     */
    private void showFlowRate(double byte_rate) {
        double result = 0;
        String sizeSuffix = getResources().getString(R.string.flow_ks);
        double size = byte_rate / 1024;

        try {
            if (size > 900) {
                size = size / 1024;
                sizeSuffix = getResources().getString(R.string.flow_ms);
            }

            // Locale.US fixes the dot as the decimal separator so the text parses back with
            // Double.parseDouble; one fraction digit rounds, e.g. 1.26 becomes 1.3.
            DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            f.setMinimumFractionDigits(1);
            f.setMaximumFractionDigits(1);
            f.setMinimumIntegerDigits(1);
            f.setMaximumIntegerDigits(4);
            result = Double.parseDouble(f.format(size));
        } catch (Exception e) {
            // If formatting or parsing fails, result stays 0 while the suffix may already have
            // switched to MB.
            Logger.error(e);
        }
        wifiMsText.setText(sizeSuffix);
        wifiTimeText.setText(String.valueOf(result));
    }

    /**
     * Asks the ip-api.com JSON endpoint for the public address; parseQueryIp handles a usable
     * reply.
     */
    public void loadQueryIp() {
        com.obnelio.common.net.HttpClient.getInstance().get("http://ip-api.com/json",
                new com.obnelio.common.net.HttpClient.Callback() {
                    @Override
                    public void onResponse(int code, String httpResponse) {
                        // A zero code or an empty body falls back to the device's local address.
                        if(code!=0&&!TextUtils.isEmpty(httpResponse)){
                            // These checks skip the update once the view is gone or the fragment
                            // has no context, since the reply can arrive after detachment.
                            if (ipText!=null&&getContext()!=null){
                                ipText.setText(parseQueryIp(httpResponse));
                            }
                        }else{
                            if (ipText!=null&&getContext()!=null){
                                ipText.setText(DimenUtils.getLocalIpAddress());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Reads the query field of the JSON reply; a non-JSON body, a missing field or an empty value
     * all fall back to the device's local IP.
     */
    private  String parseQueryIp(String response){
        String ip;

        try {
            ip = new JSONObject(response).getString("query");
            if (!TextUtils.isEmpty(ip))
                return  ip;
        } catch (JSONException e) {
            Logger.log("e:" + e);
        }
        ip=DimenUtils.getLocalIpAddress();
        return ip;
    }

    /**
     * BSSID of the access point the Wi-Fi manager reports as connected, shown in the MAC field.
     */
    protected String getConnectedBssid() {
        return wifiManager.getConnectedAccessPoint().getBssid();
    }

    @Override
    public void showTimeAndTraffic(String time, String traffic) {
        // Both strings arrive already formatted and are shown as given.
        trafficText.setText(traffic);
        durationText.setText(time);
    }

    @Override
    public void onTrafficChanged(double speed) {
        // Each reported speed rewrites both the rate figure and its unit.
        showFlowRate(speed);
    }

    @Override
    public void onApConnecting(ConnectAccessPoint ap) {

    }

    @Override
    public void onApConnected(ConnectAccessPoint ap, String ip, long time) {
        // Same panel switch as the Wi-Fi branch of the receiver, plus the password row, which is
        // shown only for DOWNLOAD_PASSWORD_WIFI access points.
        wifiTypeLayout.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.GONE);
        wifiOkLayout.setVisibility(View.VISIBLE);
        noWifiIcon.setVisibility(View.GONE);
        loadQueryIp();
        macText.setText(getConnectedBssid());
        if (ap.getWifiType() == ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI){
            viewPassLayout.setVisibility(View.VISIBLE);
        }else{
            viewPassLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApDisconnected(ConnectAccessPoint ap) {

    }

    @Override
    public void onWifiConnected(ConnectAccessPoint info) {
        // Same steps as onApConnected, run from the WifiConnectionListener callback with its
        // access point.
        wifiTypeLayout.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.GONE);
        wifiOkLayout.setVisibility(View.VISIBLE);
        noWifiIcon.setVisibility(View.GONE);
        loadQueryIp();
        macText.setText(getConnectedBssid());
        if (info.getWifiType() == ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI){
            viewPassLayout.setVisibility(View.VISIBLE);
        }else{
            viewPassLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApCheckResult(ConnectAccessPoint ap, int result) {
        if (ap.getCheckResult() == ZoomyWifiConstant.APCheckResult.LOGIN){
            
        }
    }

    @Override
    public void onApStateChanged(ConnectAccessPoint ap, String state, long time) {

    }

    @Override
    public void onApRemoved(ConnectAccessPoint ap) {

    }
}
