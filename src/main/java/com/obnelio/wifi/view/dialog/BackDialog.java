/*
 * Shows a confirm-or-decline dialog built from a fixed layout. The constructor inflates the view,
 * keeps its two text buttons, wires the close icon to dismiss, and installs the view through the
 * superclass. The public setContentView overloads do nothing, so callers can only add behaviour
 * through the two listener setters.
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

public class BackDialog extends Dialog {

    private TextView okButton;

    private TextView noButton;

    private ImageView closeButton;

    public BackDialog(Context context) {
        super(context, R.style.CustomDialog);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_back_dialog, null);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        noButton = (TextView) view.findViewById(R.id.btn_no);

        closeButton = (ImageView) view.findViewById(R.id.iv_delete);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Calls the superclass directly because this class's own setContentView overrides are
        // empty; routing through them would leave the dialog with no content.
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

    /**
     * The OK button has no default action, so it does nothing until a caller supplies a listener
     * here.
     */
    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Like OK, the decline button only acts through a listener set here; it does not dismiss on
     * its own.
     */
    public void setNoClickListener(View.OnClickListener listener) {
        noButton.setOnClickListener(listener);
    }
}
