/*
 * Offers the user device admin activation in a two-button dialog, and decides through shouldShow
 * whether to offer it now. Building the dialog stores the current time in Prefs under
 * LAST_TIME_KEY, and shouldShow reads that time back to keep a 30-minute gap between offers. The
 * OK button passes the activation request to DeviceAdminManager, and both buttons dismiss the
 * dialog.
 */
package com.obnelio.wifi.deviceadmin;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;

public class DeviceAdminDialog extends Dialog {

    private static String SHOW_TIMES_KEY = "device_manager_dialog_show_times";
    /**
     * Holds the epoch milliseconds of the last time a dialog was constructed, written by the
     * constructor and read by shouldShow.
     */
    private static String LAST_TIME_KEY = "device_manager_dialog_last_time";

    private TextView okButton;
    private TextView noButton;

    public DeviceAdminDialog(Context context) {
        super(context, R.style.CustomDialog);
        setupViews();
        // The time is stored when the dialog is built, not when it is shown, so building a dialog
        // that is never shown still starts the 30-minute wait.
        Prefs.putLong(LAST_TIME_KEY, System.currentTimeMillis());
    }

    private void setupViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_device_admin_dialog, null);
        okButton = (TextView) contentView.findViewById(R.id.btn_ok);
        noButton = (TextView) contentView.findViewById(R.id.btn_no);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceAdminManager(getContext()).requestAdminActivation();
                dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(contentView);
    }

    /**
     * Returns true only on API 21 or later, when the admin receiver is not yet active, and when
     * more than 30 minutes have passed since the last construction.
     */
    public static boolean shouldShow(Context context) {
        boolean should = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        DeviceAdminManager adminManager = new DeviceAdminManager(context);
        if (adminManager.isAvailable() && !adminManager.isAdminActive()) {
            Logger.log("can show");
            // With no stored time the default 0 makes the gap equal to the current epoch time, so
            // the first check passes.
            long preLastTime = Prefs.getLong(LAST_TIME_KEY, 0L);
            long curTime = System.currentTimeMillis();
            Logger.log(
                    (curTime - preLastTime) < (30 * 60 * 1000));
            // Exactly 1,800,000 ms still counts as too soon; a dialog built 31 minutes ago gives
            // 1,860,000 ms and the result becomes true.
            if ((curTime - preLastTime) <= (30 * 60 * 1000)) {
                should = false;
            } else {
                should = true;
            }
        }
        return should;
    }
}
