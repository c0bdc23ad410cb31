package com.obnelio.wifi.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

    @Test
    public void showsTheNetworkNameAndItsDownloadedPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ConnectAccessPoint ap = new ConnectAccessPoint();
        ap.ssid = "\"Cafe Corner\"";
        ap.password = "latte2024";
        PasswordDialog dialog = new PasswordDialog(activity, ap, null);
        dialog.show();

        assertEquals("Cafe Corner", ((TextView) dialog.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("latte2024", ((TextView) dialog.findViewById(R.id.tv_wifi_password)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
