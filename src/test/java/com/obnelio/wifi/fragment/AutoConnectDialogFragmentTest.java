package com.obnelio.wifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.swift.free.wifi.update.R;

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
    public void alreadyConnectedCountsAsSuccess() {
        dialog.onConnectFreeWifiFailure(new ConnectAccessPoint(), ZoomyWifiConstant.ALREADY_CONNECTED);
        assertTrue(view(R.id.success_layout).isShown());
    }

    private View view(int id) {
        return dialog.getView().findViewById(id);
    }
}
