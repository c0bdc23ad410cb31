/*
 * Shows the update prompt and keeps its two buttons, so callers can attach click handlers after
 * construction, before or while the dialog shows.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.swift.free.wifi.update.R;

/**
 * Tells that a newer version is out. Both buttons do nothing until their listeners are set.
 */
public class UpdateDialog extends Dialog {

    /**
     * Held from the constructor so the setters need no view lookup; each setter replaces any
     * listener set earlier on that button.
     */
    private View okButton;

    private View cancelButton;

    public UpdateDialog(Context context) {
        super(context, R.style.CustomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_update_dialog, null);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_no);
        setContentView(view);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
