package com.obnelio.wifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.swift.free.wifi.update.R;
import com.zoom.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectDialogFragmentTest {

    private FragmentActivity activity;
    private AutoConnectDialogFragment dialog;

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        dialog = new AutoConnectDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "autoconnectdialog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, ((LinearLayout) view(R.id.item_layout)).getChildCount());
    }

    @Test
    public void connectedShowsTheTickThenTheFloatingAd() {
        dialog.onWifiConnected(new ConnectAccessPoint(), "192.168.1.20", System.currentTimeMillis());
        assertEquals(View.VISIBLE, view(R.id.success_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.main_layout).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatingAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("float_type", -1));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aFailureShowsTheFailPanelButAlreadyConnectedCountsAsSuccess() {
        dialog.onConnectFreeWifiFailure(new ConnectAccessPoint(), ZoomyWifiConstant.FAIL_PASSWORD);
        assertEquals(View.VISIBLE, view(R.id.fail_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.success_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isAdded());

        dialog = new AutoConnectDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "autoconnectdialog");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.onConnectFreeWifiFailure(new ConnectAccessPoint(), ZoomyWifiConstant.ALREADY_CONNECTED);
        assertTrue(view(R.id.success_layout).isShown());
    }

    private View view(int id) {
        return dialog.getView().findViewById(id);
    }
}
