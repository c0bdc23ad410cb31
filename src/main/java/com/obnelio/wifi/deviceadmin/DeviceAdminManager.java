/*
 * Wraps DevicePolicyManager for the app's WifiDeviceAdminReceiver. It checks whether that receiver
 * is an active device admin and opens the system screen that asks the user to activate it. Each
 * call builds its own ComponentName from the stored context.
 */
package com.obnelio.wifi.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.swift.free.wifi.update.R;

public class DeviceAdminManager {

    private final Context context;

    public DeviceAdminManager(Context context) {
        this.context = context;
    }

    /**
     * Returns true unconditionally, so the availability half of the check in
     * DeviceAdminDialog.shouldShow always passes.
     */
    public boolean isAvailable() {
        return true;
    }

    public boolean isAdminActive() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isAdminActive(new ComponentName(context, WifiDeviceAdminReceiver.class));
    }


    /**
     * Sends ACTION_ADD_DEVICE_ADMIN with the receiver component and the explanation string that
     * the system activation screen displays.
     */
    public void requestAdminActivation() {
        ComponentName adminReceiver = new ComponentName(context, WifiDeviceAdminReceiver.class);
        String explanation = context.getString(R.string.description_device_manager);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        context.startActivity(intent);
    }

}
