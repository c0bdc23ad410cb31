/*
 * Builds the settings screen: the app version, two switches stored through SwitchSettings (auto
 * clean and battery clean), rows that open the app-lock, terms and about screens, a rating bar,
 * and a version check. The version check fetches JSON on a background executor, parses it into a
 * VersionBean and compares its msg with the versionCode read in initViews, then either reports
 * that the app is up to date or shows an UpdateDialog that can open the store listing. The lock
 * icon is re-read from the "applocktag" preference on every resume, so it is current again after
 * returning from AppLockActivity.
 */
package com.obnelio.wifi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.zoom.mobi.nativeadsdk.SwitchSettings;
import com.obnelio.common.net.HttpClient;
import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.bean.VersionBean;
import com.obnelio.wifi.view.dialog.UpdateDialog;

public class SettingActivity extends SlideToCloseActivity implements View.OnClickListener {

    private RelativeLayout smartConnectLayout, batteryLayout, checkVersionLayout, termsLayout, aboutLayout, finishLayout, lockLayout;
    private ImageView smartConnectIcon, batteryIcon, lockIcon;
    private TextView versionText;
    /**
     * Endpoint fetched by checkVersion; its JSON must parse into a VersionBean.
     */
    private final String updateUrl = "http://update.example/apps/update?chl=GP&pack=com.obnelio.wifi";
    /**
     * Filled in initViews; it stays 0 if the package lookup fails, and then any server version
     * above 0 opens the update dialog.
     */
    private int versionCode;
    private RatingBar ratingBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.room_ratingbar);
        smartConnectLayout = (RelativeLayout) findViewById(R.id.rl_smart);
        batteryLayout = (RelativeLayout) findViewById(R.id.rl_battery);
        smartConnectIcon = (ImageView) findViewById(R.id.iv_smart_connect);
        batteryIcon = (ImageView) findViewById(R.id.iv_smart_battery);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.rl_check);
        versionText = (TextView) findViewById(R.id.tv_check_version);
        termsLayout = (RelativeLayout) findViewById(R.id.rl_terms);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        finishLayout = (RelativeLayout) findViewById(R.id.tv_finish);
        lockLayout = (RelativeLayout) findViewById(R.id.rl_lock);
        lockIcon = (ImageView) findViewById(R.id.iv_lock_icon);


        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // On NameNotFoundException versionCode stays 0 and the version label keeps its layout
            // text.
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
            String versionName = pi.versionName;
            Logger.debug("name:" + versionName + "code:" + versionCode);
            // The label is the version string resource followed directly by versionName, for
            // example the prefix plus "1.2.0".
            versionText.setText(getResources().getString(R.string.version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        // Listeners are attached only after the views are bound and the version has been read.
        initListeners();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the preference was never written the default true hides the lock icon; only a
        // stored false shows it.
        if (Prefs.getBoolean("applocktag", true)) {
            lockIcon.setVisibility(View.GONE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {

        // The switch images are set from the stored values before the click handlers are attached,
        // so the first tap starts from the correct image.
        boolean autoCleanOpen = SwitchSettings.isAutoCleanEnabled(this);
        if (autoCleanOpen) {
            smartConnectIcon.setImageResource(R.drawable.open_btn);
        } else {
            smartConnectIcon.setImageResource(R.drawable.close_btn);
        }
        boolean batteryCleanOpen = SwitchSettings.isBatteryCleanEnabled(this);
        if (batteryCleanOpen) {
            batteryIcon.setImageResource(R.drawable.open_btn);
        } else {
            batteryIcon.setImageResource(R.drawable.close_btn);
        }

        batteryLayout.setOnClickListener(this);
        smartConnectLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        lockLayout.setOnClickListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Logger.debug("ratingBar" + ratingBar + "rating:" + rating + "fromUser:" + fromUser);
                // Only an exact 5.0 opens the store page, and fromUser is not checked, so a rating
                // set from code also opens it; lower ratings are only logged.
                if (rating == 5.0f) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        // Any failure here, such as no app handling the market: scheme, is only
                        // logged.
                        Logger.error(e);
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each case is the id of a row registered in initListeners.
        switch (v.getId()) {
            case R.id.rl_lock:
                intent = new Intent(this, AppLockActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_finish:
                finish();
                break;
            case R.id.rl_smart:
                // Reads the stored value, not the icon, then writes its inverse and sets the icon
                // to match, so icon and setting cannot drift apart on a tap.
                if (SwitchSettings.isAutoCleanEnabled(this)) {
                    smartConnectIcon.setImageResource(R.drawable.close_btn);
                    SwitchSettings.setAutoCleanEnabled(this, false);
                    MobclickAgent.onEvent(this, "close_autoclean_function");
                } else {
                    smartConnectIcon.setImageResource(R.drawable.open_btn);
                    SwitchSettings.setAutoCleanEnabled(this, true);
                    MobclickAgent.onEvent(this, "open_autoclean_function");
                }
                break;
            case R.id.rl_battery:
                // Same pattern as the auto-clean switch, applied to the battery setting.
                if (SwitchSettings.isBatteryCleanEnabled(this)) {
                    batteryIcon.setImageResource(R.drawable.close_btn);
                    SwitchSettings.setBatteryCleanEnabled(this, false);
                    MobclickAgent.onEvent(this, "close_battery_function");
                } else {
                    batteryIcon.setImageResource(R.drawable.open_btn);
                    SwitchSettings.setBatteryCleanEnabled(this, true);
                    MobclickAgent.onEvent(this, "open_battery_function");
                }
                break;
            case R.id.rl_check:
                MobclickAgent.onEvent(this, "CLICK_CHECK_VERSION_BUTTON");
                checkVersion();
                break;
            case R.id.rl_terms:
                MobclickAgent.onEvent(this, "CLICK_TERMS_BUTTON");
                intent = new Intent(this, TermsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about:
                MobclickAgent.onEvent(this, "CLICK_ABOUT_BUTTON");
                intent = new Intent(this, AboutActivity.class);
                // NEW_TASK is set only for the about screen; the terms and lock screens open in
                // the current task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }

    }

    private void checkVersion() {

        // The HTTP request is made from the background executor rather than from the click on the
        // main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                HttpClient.getInstance().get(updateUrl, new HttpClient.Callback() {
                    @Override
                    public void onResponse(int code, String json) {
                        // A code of 0 or an empty body is treated as a network failure and
                        // reported with the "netfailed" message.
                        if (code == 0 || TextUtils.isEmpty(json)) {
                            Snackbar.make(SettingActivity.this.getRootLayout(), getResources().getString(R.string.netfailed), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            Logger.debug(json + "version");
                            Gson gson = new Gson();
                            VersionBean versionBean = gson.fromJson(json, VersionBean.class);
                            // ret 200 means success, and msg then holds the latest version code as
                            // an int; for an installed versionCode of 12, msg 13 opens the update
                            // dialog while msg 12 reports up to date.
                            if (versionBean.ret != 200) {
                                Logger.debug("versionret:" + versionBean.ret);
                                Snackbar.make(SettingActivity.this.getRootLayout(), getResources().getString(R.string.netfailed), Snackbar.LENGTH_SHORT).show();
                            } else {
                                showUpdateDialog(versionBean.msg);
                            }

                        } catch (Exception e) {
                            // A JSON parse error or a null bean is only logged, and the user sees
                            // no message.
                            Logger.error(e);
                        }
                    }
                });
            }
        });


    }

    private void showUpdateDialog(int version) {
        // Equal versions count as up to date; only a server version strictly greater than
        // versionCode shows the dialog.
        if (versionCode >= version) {
            Snackbar.make(getRootLayout(), getResources().getString(R.string.your_current_version_is_up_to_date), Snackbar.LENGTH_SHORT).show();
        } else {
            final UpdateDialog dialog = new UpdateDialog(this);
            // The OK listener only closes the dialog; the cancel listener opens the store page and
            // then closes it.
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarketPage();
                    dialog.dismiss();
                }
            });
            // The size is set from the same dimensions as the exit dialog and has to be applied
            // before show().
            dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.with),
                    (int) getResources().getDimension(R.dimen.hight));
            dialog.show();
        }

    }

    private void openMarketPage() {
        try {
            // When no app handles the market: scheme, ActivityNotFoundException is logged and
            // nothing opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

}
