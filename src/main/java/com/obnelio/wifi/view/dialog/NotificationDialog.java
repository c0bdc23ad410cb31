/*
 * Shows a dialog with OK, decline and close controls from a fixed layout, none of which has a
 * default action. Callers attach each one through the three listener setters, so even the close
 * icon does not dismiss unless told to. The setContentView overloads are empty, so the content
 * cannot be replaced.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;

public class NotificationDialog extends Dialog {

    private Context context;

    private TextView okButton;

    private TextView noButton;

    private ImageView closeButton;

    public NotificationDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_natification_dialog, null);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        noButton = (TextView) view.findViewById(R.id.btn_no);
        closeButton = (ImageView) view.findViewById(R.id.iv_delete);
        // Goes to the superclass because the overrides below discard every call.
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Unless a listener is set here, tapping the close icon does nothing.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setNoClickListener(View.OnClickListener listener) {
        noButton.setOnClickListener(listener);
    }
}
