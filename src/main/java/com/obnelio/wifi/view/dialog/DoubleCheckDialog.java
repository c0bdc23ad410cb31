/*
 * Shows a confirm-or-decline dialog from its own layout. The close icon is wired to dismiss, while
 * OK and decline act only through listeners that callers set. The empty setContentView overloads
 * keep the inflated view as the only content.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.swift.free.wifi.update.R;

public class DoubleCheckDialog extends Dialog {

    private TextView okButton;

    private TextView noButton;

    public DoubleCheckDialog(Context context) {
        super(context, R.style.CustomDialog);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_double_check_dialog, null);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        noButton = (TextView) view.findViewById(R.id.btn_no);

        // The close icon is looked up and wired in one step; no field keeps it, so callers cannot
        // change its action.
        view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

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

    /**
     * Both text buttons stay inert until a listener is set; neither dismisses the dialog by
     * itself.
     */
    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setNoClickListener(View.OnClickListener listener) {
        noButton.setOnClickListener(listener);
    }
}
