package com.obnelio.wifi.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordInputDialogTest {

    @Test
    public void okTurnsOnAtEightCharactersAndConnectsWithTheProgressDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AccessPoint ap = new AccessPoint("Home", "00:11:22:33:44:55", ZoomyWifiConstant.SECURITY_PSK);
        PasswordInputDialog dialog = new PasswordInputDialog(activity, ap, activity.getSupportFragmentManager());
        dialog.show();
        assertEquals("Home", ((TextView) dialog.findViewById(R.id.tv_password_title)).getText().toString());

        TextView ok = (TextView) dialog.findViewById(R.id.btn_ok);
        EditText input = (EditText) dialog.findViewById(R.id.et_password);
        input.setText("1234567");
        assertFalse(ok.isEnabled());
        input.setText("12345678");
        assertTrue(ok.isEnabled());

        dialog.findViewById(R.id.check_box).performClick();
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        ConnectAccessPoint current = ZoomyWifiManager.getInstance(activity).getConnectedAccessPoint();
        assertEquals("Home", current.getSsid());
        assertEquals("12345678", current.getPassword());
        assertTrue(ZoomyWifiManager.getInstance(activity).isConnecting("Home00:11:22:33:44:55"));
        assertEquals("00:11:22:33:44:55", Prefs.getString("Wifi_Share_Bssid", null));
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("autoconnectdialog");
        assertEquals("Home", ((TextView) progress.getView().findViewById(R.id.tv_wifis)).getText().toString());
    }
}
