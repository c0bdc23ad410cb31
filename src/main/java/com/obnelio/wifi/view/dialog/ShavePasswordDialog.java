/*
 * Lets the user enter a password for one access point and, on OK, connect with it and record the
 * BSSID for sharing. initView inflates the layout and titles it with the SSID when present. OK is
 * enabled only once ShavePasswordWatcher sees at least eight characters, and the eye icon goes to
 * onClick to show or hide the text. Decline and the close icon only dismiss. The setContentView
 * overloads are empty, so the view installed through the superclass remains the content.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.obnelio.wifilib.bean.AccessPoint;

public class ShavePasswordDialog extends Dialog implements View.OnClickListener{

    private TextView okButton;
    private TextView noButton;
    private EditText passwordInput;
    private AccessPoint accessPoint;
    private ImageView eyeIcon;
    private TextView titleView;

    private String initialPassword;

    public ShavePasswordDialog(Context context, AccessPoint accessPoint) {
        super(context, R.style.CustomDialog);

        this.accessPoint = accessPoint;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_shave_password, null);
        titleView = (TextView) view.findViewById(R.id.tv_shave_title);
        eyeIcon = (ImageView) view.findViewById(R.id.iv_shave);
        passwordInput = (EditText) view.findViewById(R.id.et_shave);
        okButton = (TextView) view.findViewById(R.id.btn_ok);

        noButton = (TextView) view.findViewById(R.id.btn_no);
        okButton.setTextColor(getContext().getResources().getColor(R.color.lincolor));
        okButton.setEnabled(false);
        // OK connects and stores the BSSID, then dismisses. It stays disabled until the watcher
        // enables it.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectAndShare();
                ShavePasswordDialog.this.dismiss();
            }
        });

        view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShavePasswordDialog.this.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShavePasswordDialog.this.dismiss();
            }
        });

        // Without an SSID, the layout's own title text stays.
        if (!TextUtils.isEmpty(accessPoint.getSsid())) {
            titleView.setText(accessPoint.getSsid());
        }
        eyeIcon.setOnClickListener(this);

        // A non-null initial password replaces the SSID as the title text.
        String password = getInitialPassword();
        if (password != null) {
            titleView.setText(password);
        }

        ShavePasswordWatcher passwordWatcher = new ShavePasswordWatcher();
        passwordInput.addTextChangedListener(passwordWatcher);
        // Requests the soft keyboard when shown and resizes the window so the field stays visible
        // above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Goes to the superclass because this class's setContentView overrides discard every call.
        super.setContentView(view);
    }

    /**
     * Moves the cursor to the end as a side effect, so getPassword does the same.
     */
    public View getPasswordView() {
        passwordInput.setSelection(passwordInput.getText().length());
        return passwordInput;
    }

    /**
     * Trims surrounding whitespace, so a padded entry is sent without its padding.
     */
    public String getPassword() {
        return ((EditText) getPasswordView()).getText().toString().trim();
    }

    /**
     * Returns the field unchanged, which is null while it is unset.
     */
    public String getInitialPassword() {
        if (initialPassword != null) {
            return initialPassword;
        }
        return null;
    }

    private void connectAndShare() {
        Logger.log("tryToConnectAp");
        // Sends the trimmed text from the input field as the password.
        ZoomyWifiManager.getInstance(getContext()).connectWithPassword(accessPoint.getSsid(), accessPoint.getBssid(),accessPoint.getSecurity(),getPassword());
        // Records which access point was connected with sharing, under the Wifi_Share_Bssid key.
        Prefs.put("Wifi_Share_Bssid", accessPoint.getBssid());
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

    @Override
    public void onClick(View v) {

        // Only the eye icon is routed here; the buttons and the close icon have their own
        // listeners.
        switch (v.getId()) {
            case R.id.iv_shave:
                // The type is read before toggling, so the icon follows the old state. If the
                // field was showing the password, it becomes hidden and shows see_ico_b; otherwise
                // it shows see_ico_y.
                int inputMode = passwordInput.getInputType();
                toggleInputType(inputMode);
                passwordInput.setSelection(passwordInput.getText().length());
                if (isPasswordVisible(inputMode)) {
                    eyeIcon.setImageResource(R.drawable.see_ico_b);
                } else {
                    eyeIcon.setImageResource(R.drawable.see_ico_y);
                }
                break;
        }

    }

    private void toggleInputType(int mode) {
        // Only an exact match with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as visible. Any
        // other type, including the layout's starting one, switches to visible on the first tap.
        if (mode == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private boolean isPasswordVisible(int mode) {
        return mode == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    class ShavePasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Eight characters is the threshold: 7 keeps OK disabled and 8 enables it. Deleting
            // back to 7 disables it again, because the check runs on every edit.
            if (s.length() < 8) {
                okButton.setTextColor(getContext().getResources().getColor(R.color.lincolor));
                okButton.setEnabled(false);
            } else {
                okButton.setTextColor(getContext().getResources().getColor(R.color.blueColor));
                okButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
