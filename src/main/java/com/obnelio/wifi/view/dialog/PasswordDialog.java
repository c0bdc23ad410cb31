/*
 * Builds a dialog that shows a network's name and password taken from the given point, styled with
 * the CustomDialog theme. The constructor fills both texts once, so later changes to the point are
 * not shown while the dialog is open.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.swift.free.wifi.update.R;

import hybrid.AdView2;

/**
 * Shows the name and the downloaded password of a network. OK and the close icon dismiss it.
 */
public class PasswordDialog extends Dialog {

    public PasswordDialog(Context context, ConnectAccessPoint accessPoint, AdView2 adView) {
        super(context, R.style.CustomDialog);
        // Inflated without a parent because setContentView below attaches the view to the dialog
        // window.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_password_dialog, null);
        ((TextView) view.findViewById(R.id.tv_wifi_name)).setText(accessPoint.getName());
        ((TextView) view.findViewById(R.id.tv_wifi_password)).setText(accessPoint.getPassword());
        // One listener serves both the OK button and the close icon, so either one simply
        // dismisses the dialog.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.btn_ok).setOnClickListener(dismiss);
        view.findViewById(R.id.iv_delete).setOnClickListener(dismiss);
        setContentView(view);
    }
}
