/*
 * Acts as a launch screen. It calls LocationHelper's start, waits two seconds for a delayed
 * handler message, then opens MainActivity and finishes itself.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.swift.free.wifi.update.R;
import com.zm.locationlib.LocationHelper;
import com.obnelio.wifi.base.BaseActivity;

import java.lang.ref.WeakReference;

public class InitActivity extends BaseActivity {

    final String tag = InitActivity.class.getSimpleName();

    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_init_activity);
        handler = new LaunchHandler(this);
        handler.sendEmptyMessageDelayed(0, 2000L);
        LocationHelper.getInstance().start();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        // Dropping the pending message means that leaving before the two seconds pass does not
        // open MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();

    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * The handler is static and holds the activity only weakly, so the queued message does not
     * keep a destroyed activity alive. Once the reference has been cleared, the message does
     * nothing.
     */
    private static class LaunchHandler extends Handler {
        WeakReference<InitActivity> activityRef;

        LaunchHandler(InitActivity ac) {
            activityRef = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            InitActivity ac = activityRef.get();
            if (ac != null) {
                ac.goToMain();
            }
        }
    }

}
