package com.obnelio.wifi.deviceadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminDialogTest {

    @Test
    public void okAsksTheSystemToAddTheAdminAndThePromptWaitsHalfAnHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DeviceAdminDialog.shouldShow(activity));
        DeviceAdminDialog dialog = new DeviceAdminDialog(activity);
        dialog.show();
        assertFalse(DeviceAdminDialog.shouldShow(activity));

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
        assertEquals(new ComponentName(activity, WifiDeviceAdminReceiver.class),
                intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(dialog.isShowing());
    }
}
