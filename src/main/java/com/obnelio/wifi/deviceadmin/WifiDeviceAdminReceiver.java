package com.obnelio.wifi.deviceadmin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device-admin component.
 */
public class WifiDeviceAdminReceiver extends DeviceAdminReceiver {
}
