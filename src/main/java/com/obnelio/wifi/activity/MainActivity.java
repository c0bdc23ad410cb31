/*
 * Builds the main screen: a two-tab pager with the Wi-Fi list and discover pages, a Wi-Fi on/off
 * button, a settings button, and an animated gift icon that appears once a floating ad has loaded.
 * onCreate binds the views and builds the pager before it requests the ad. onStart and onStop pair
 * the EventBus subscription with the "goto.discovery.page" receiver, so scan events and tab-switch
 * broadcasts are handled only while the activity is started. The Wi-Fi button's image and
 * clickability follow the state carried by each ScanEvent, and a tap on it asks ZoomyWifiManager
 * to flip the radio. The back key opens a confirmation dialog whose OK button exits the app
 * through AppExitManager.
 */
package com.obnelio.wifi.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.zoom.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.adapter.TabPagerAdapter;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.fragment.DiscoverFragment;
import com.obnelio.wifi.fragment.WifiListFragment;
import com.obnelio.wifi.manager.AppExitManager;
import com.obnelio.wifi.view.BoosterTabLayout;
import com.obnelio.wifi.view.dialog.BackDialog;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import de.greenrobot.event.EventBus;

import hybrid.AdLoader;
import hybrid.HybridAdPlacement;
import hybrid.listener.AdListener;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public so other code can reach the pager; the discovery receiver null-checks it before
     * switching tabs.
     */
    public ViewPager viewPager;
    private BoosterTabLayout tabLayout;
    private ImageView wifiOpenIcon, wifiSettingIcon;
    private boolean wifiEnabled;
    private TabPagerAdapter pagerAdapter;
    private GifImageView gifIcon;
    /**
     * Taken from gifIcon in bindViews and recycled in onDestroy, so it must not be reset or
     * started after onDestroy.
     */
    private GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // bindViews must run first: setupViewPager uses wifiOpenIcon, viewPager and tabLayout, and
        // the ad callback touches gifIcon and gifDrawable.
        bindViews();
        setupViewPager();
        showFloatingAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the GIF's frame buffer; any later reset() or start() would act on a
        // released drawable.
        gifDrawable.recycle();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A missing extra gives 0, so nothing is cancelled; only 1 cancels notification id 100 and
        // resets the "natificationTimes" preference to 0.
        int natificationTag = getIntent().getIntExtra("natificationTag", 0);
        Logger.debug("Flags", "Flag:" + natificationTag);
        if (natificationTag == 1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(100);
            Prefs.putLong("natificationTimes", 0L);
        }

        // Registration here and unregistration in onStop must stay paired; registering again
        // without the matching unregister makes EventBus throw on the next onStart.
        EventBus.getDefault().register(this);
        // Scan events sent while the activity was stopped were missed, so the button is synced to
        // the current state on every start.
        updateWifiState(ZoomyWifiManager.getInstance(this).getWifiState());
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("goto.discovery.page");
        // Unregistered in onStop; unregistering a receiver that was never registered throws
        // IllegalArgumentException, so both calls must move together.
        this.registerReceiver(discoveryReceiver, ifilter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(discoveryReceiver);
    }


    // 广告
    public void showFloatingAd() {
        Logger.debug("getAndShowGiftAd");
        // On load the gift icon becomes visible and the GIF replays from its first frame; on
        // failure the animation stops and the icon stays hidden, as bindViews left it.
        AdLoader.load(HybridAdPlacement.floating_ad, new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.debug("onAdLoaded");
                gifIcon.setVisibility(View.VISIBLE);
                gifDrawable.reset();
                // A loop count of 1 plays the animation once and then leaves it on its last frame.
                gifDrawable.setLoopCount(1);
                gifDrawable.start();
            }

            @Override
            public void onAdFailed(int code) {
                gifDrawable.stop();
            }

        });
    }

    private void setupViewPager() {
        // Sets the initial on/off image from the radio state; the boolean it returns is not used
        // here.
        updateWifiIcon();
        String[] titles = new String[2];
        titles[0] = getString(R.string.wifi);
        titles[1] = getString(R.string.discover);
        // Order must match titles: index 0 is the Wi-Fi list and index 1 is discover, and the
        // discovery receiver's setCurrentItem(1) relies on it.
        Class[] fragmentClss = new Class[2];
        fragmentClss[0] = WifiListFragment.class;
        fragmentClss[1] = DiscoverFragment.class;
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentClss);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // The tab layout reads its tab labels from the adapter, so setTitles must come before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindViews() {
        wifiOpenIcon = (ImageView) findViewById(R.id.iv_wifi_open);
        viewPager = (ViewPager) findViewById(R.id.vp);
        wifiSettingIcon = (ImageView) findViewById(R.id.iv_wifi_setting);
        gifIcon = (GifImageView) findViewById(R.id.gif_icon);
        viewPager.setOffscreenPageLimit(0);
        tabLayout = (BoosterTabLayout) findViewById(R.id.tab_viewpager);
        wifiOpenIcon.setOnClickListener(this);
        wifiSettingIcon.setOnClickListener(this);
        // The cast requires the layout to give gif_icon a GifDrawable; any other drawable throws
        // ClassCastException here.
        gifDrawable = (GifDrawable) gifIcon.getDrawable();
        gifIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the icon before opening the ad means it can be tapped once per load; it
                // only reappears on the next onAdLoaded.
                gifIcon.setVisibility(View.GONE);
                Intent intent = new Intent(AppContext.get(), FloatingAdActivity.class);
                intent.putExtra("float_type", 1);
                // NEW_TASK together with MULTIPLE_TASK makes every tap open the ad screen as a new
                // task, not on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        });

        // Stays hidden until onAdLoaded runs.
        gifIcon.setVisibility(View.GONE);


    }

    /**
     * The image follows isWifiEnabled(): the open image when the radio is on, the closed image
     * otherwise.
     */
    private boolean updateWifiIcon() {
        boolean wifiOpen = ZoomyWifiManager.getInstance(this).isWifiEnabled();
        if (wifiOpen) {
            wifiOpenIcon.setImageResource(R.drawable.openwifi_btn);
        } else {
            wifiOpenIcon.setImageResource(R.drawable.closewifi_btn);
        }
        return wifiEnabled;
    }


    @Override
    public void onClick(View v) {
        // Only the settings and Wi-Fi icons use this listener; gifIcon has its own.
        switch (v.getId()) {
            case R.id.iv_wifi_setting:
                MobclickAgent.onEvent(this, "CLICK_SETTINGS_BUTTON");
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.iv_wifi_open:
                toggleWifi();
                break;
        }
    }

    private void toggleWifi() {
        // Requests the opposite of the current state; the icon is not changed here and updates
        // only when the resulting ScanEvent arrives.
        boolean enabled = ZoomyWifiManager.getInstance(this).isWifiEnabled();
        if (enabled) {
            MobclickAgent.onEvent(this, "CLOSE_WIFI_SWITCH");
            if (!ZoomyWifiManager.getInstance(this).setWifiEnabled(false)) {
            }
        } else {
            MobclickAgent.onEvent(this, "OPEN_WIFI_SWITCH");
            if (!ZoomyWifiManager.getInstance(this).setWifiEnabled(true)) {
            }
        }
    }


    @Override
    protected void onResume() {
        Logger.debug("onResume");
        super.onResume();
        // Rewinds the GIF to its first frame every time the activity comes to the foreground.
        gifDrawable.reset();
    }


    /**
     * EventBus delivers onEventMainThread methods on the main thread, so the icon can be changed
     * directly from here.
     */
    public void onEventMainThread(WifiEvents.ScanEvent event) {
        Logger.debug("onEventMainThread" + event.state);
        updateWifiState(event.state);
    }


    private void updateWifiState(int state) {
        // States 0 and 2 show the open image and block taps, 1 shows the closed image and allows
        // taps, and 3 shows the open image and allows taps; any other value leaves the button
        // unchanged.
        switch (state) {
            case 0:
                wifiOpenIcon.setImageResource(R.drawable.openwifi_btn);
                wifiOpenIcon.setClickable(false);
                break;
            case 1:
                wifiOpenIcon.setImageResource(R.drawable.closewifi_btn);
                wifiOpenIcon.setClickable(true);
                break;
            case 2:
                wifiOpenIcon.setImageResource(R.drawable.openwifi_btn);
                wifiOpenIcon.setClickable(false);
                break;
            case 3:
                wifiOpenIcon.setImageResource(R.drawable.openwifi_btn);
                wifiOpenIcon.setClickable(true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // The back key opens the exit dialog and is not passed on to super.onKeyDown; every other
        // key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug("back");
            showExitDialog();
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void showExitDialog() {
        // The No button only closes the dialog, while OK logs an analytics event, exits the app
        // and then closes the dialog.
        final BackDialog dialog = new BackDialog(this);

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "CLICK_EXIT_BUTTON");
                AppExitManager.getInstance().exitApp(getApplicationContext());
                dialog.dismiss();
            }
        });
        // The window size comes from the "with" and "hight" dimensions and has to be set before
        // show().
        dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.with), (int) getResources().getDimension(R.dimen.hight));

        dialog.show();
    }

    // Switches to the discover tab when asked by broadcast
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered in onStart, so the check is a guard against other
            // intents.
            if ("goto.discovery.page".equals(intent.getAction())) {
                Logger.debug("csc", "onReceive");
                // Index 1 is the discover tab, as set up in setupViewPager.
                if (viewPager != null) viewPager.setCurrentItem(1);
            }

        }
    };


}
