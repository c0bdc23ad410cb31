/*
 * Collects a Wi-Fi password for one access point and starts a connection with it. initView
 * inflates the layout and titles it with the SSID when present. It keeps OK disabled until
 * PasswordWatcher sees at least eight characters, and routes OK, decline and the eye icon to this
 * dialog's onClick. On OK the trimmed password goes to connect; if the share box is ticked, a
 * password connection is made first and the BSSID is stored under Wifi_Share_Bssid. When a
 * fragment manager was given, an auto-connect dialog fragment is shown before this dialog
 * dismisses.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.fragment.AutoConnectDialogFragment;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.obnelio.wifilib.bean.AccessPoint;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {

    private TextView okButton;
    private TextView noButton;
    private EditText passwordInput;
    private AccessPoint accessPoint;
    private ImageView eyeIcon;
    private TextView titleView;
    private CheckBox checkBox;
    /**
     * May be null, in which case no auto-connect dialog follows OK.
     */
    private FragmentManager fragmentManager;
    private ImageView closeButton;

    public PasswordInputDialog(Context context, AccessPoint accessPoint,
                               FragmentManager fragmentManager) {
        super(context, R.style.CustomDialog);
        this.fragmentManager = fragmentManager;
        this.accessPoint = accessPoint;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_password, null);
        titleView = (TextView) view.findViewById(R.id.tv_password_title);
        eyeIcon = (ImageView) view.findViewById(R.id.iv_lookpassword);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        noButton = (TextView) view.findViewById(R.id.btn_no);

        // Starts in the disabled colour to match setEnabled(false) below; the watcher always
        // changes colour and enabled state together.
        okButton.setTextColor(getContext().getResources().getColor(R.color.lincolor));
        checkBox = (CheckBox) view.findViewById(R.id.check_box);

        closeButton = (ImageView) view.findViewById(R.id.iv_delete);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // Without an SSID, the layout's own title text stays.
        if (!TextUtils.isEmpty(accessPoint.getSsid())) {
            titleView.setText(accessPoint.getSsid());
        }
        eyeIcon.setOnClickListener(this);
        PasswordWatcher passwordWatcher = new PasswordWatcher();
        passwordInput.addTextChangedListener(passwordWatcher);
        // Puts the cursor after the last character of whatever the field holds.
        passwordInput.setSelection(passwordInput.getText().length());
        // Requests the soft keyboard when shown and resizes the window so the input stays visible
        // above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.setContentView(view);
    }

    class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Logger.log("beforetextchanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Logger.log("ontextchanged");
            // Eight characters is the threshold: 7 keeps OK disabled and 8 enables it. The length
            // is counted before trimming, so eight spaces also enable OK even though the trimmed
            // password is then empty.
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
            Logger.log("aftertextchanged");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                // The checkbox only adds the share step and picks which analytics event is logged;
                // connect below runs in both cases.
                if (checkBox.isChecked()) {
                    Logger.log("checkBoxShare");
                    connectAndShare();
                    MobclickAgent.onEvent(getContext(), "connect_password_wifi_and_share");
                } else {
                    Logger.log("checkBoxNo");
                    MobclickAgent.onEvent(getContext(), "connect_password_wifi_not_share");
                }
                String password = passwordInput.getText().toString().trim();
                ZoomyWifiManager.getInstance(getContext()).connect(accessPoint.getSsid(),accessPoint.getBssid(),accessPoint.getSecurity(),password);
                if (fragmentManager != null) {
                    showAutoConnectDialog();
                }
                this.dismiss();
                break;
            case R.id.btn_no:

                this.dismiss();
                break;
            case R.id.iv_lookpassword:
                // The type is read before toggling, so the icon follows the old state. If the
                // field was showing the password, it becomes hidden and shows see_ico_b; otherwise
                // it shows see_ico_y.
                int inputMode = passwordInput.getInputType();
                toggleInputType(inputMode);
                // Moves the cursor back to the end after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
                if (isPasswordVisible(inputMode)) {
                    eyeIcon.setImageResource(R.drawable.see_ico_b);
                } else {
                    eyeIcon.setImageResource(R.drawable.see_ico_y);
                }
                break;
        }

    }

    private void showAutoConnectDialog() {
        AutoConnectDialogFragment dialogFragment = new AutoConnectDialogFragment();
        dialogFragment.show(fragmentManager, "autoconnectdialog");
    }


    private void connectAndShare() {
        Logger.log("tryToConnectAp");
        ZoomyWifiManager.getInstance(getContext()).connectWithPassword(accessPoint.getSsid(), accessPoint.getBssid(), accessPoint.getSecurity(),getPassword());
        // Records the BSSID of the access point connected with sharing chosen.
        Prefs.put("Wifi_Share_Bssid", accessPoint.getBssid());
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

    /**
     * Also moves the cursor to the end as a side effect, so every getPassword call does the same.
     */
    public View getPasswordView() {
        passwordInput.setSelection(passwordInput.getText().length());
        return passwordInput;
    }

    private boolean isPasswordVisible(int mode) {
        return mode == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    public String getPassword() {
        return ((EditText) getPasswordView()).getText().toString().trim();
    }
}
