/*
 * Lets the user turn the app lock on or off and switch between a number-pad password and a drawn
 * pattern. The on/off flag is kept in Prefs under applocktag, and the mode and both secrets are
 * kept in LockManager. The settings list and a password panel share the screen, and one is hidden
 * whenever the other is shown. Any change that needs the current secret first opens the panel to
 * verify the active mode. The listeners then either finish turning the lock off or switch the
 * panel to record the other kind of secret. Modes 0 and 1 use the pad and mode 2 uses the pattern.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.manager.LockManager;
import com.obnelio.wifi.view.LockView;
import com.obnelio.wifi.view.NumberPadView;
import com.obnelio.wifi.view.PwdView;

public class AppLockSettingActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout settingsPwdLayout;

    private RelativeLayout activateLayout;
    private RelativeLayout pinLayout;
    private RelativeLayout patternLayout;
    private RelativeLayout emailLayout;
    private ImageView activateIcon;
    private ImageView pinIcon;
    private ImageView patternIcon;
    private RelativeLayout backLayout;
    private RelativeLayout lockSetLayout;
    private NumberPadView pwdView;
    private ImageView typeIcon;
    private TextView tipText;
    private RelativeLayout pwdLayout;
    private LockView lockView;
    // Set while turning the lock off, which first requires verifying the current password.
    private boolean disablePending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);
        pwdView = NumberPadView.getInstance();
        settingsPwdLayout = (RelativeLayout) findViewById(R.id.rl_settings_pwd);
        activateLayout = (RelativeLayout) findViewById(R.id.rl_activate);
        pinLayout = (RelativeLayout) findViewById(R.id.rl_pwd_pin);
        patternLayout = (RelativeLayout) findViewById(R.id.rl_pwd_pattern);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
        activateIcon = (ImageView) findViewById(R.id.iv_activate);
        pinIcon = (ImageView) findViewById(R.id.iv_pwd_pin);
        patternIcon = (ImageView) findViewById(R.id.iv_pwd_pattern);
        lockSetLayout = (RelativeLayout) findViewById(R.id.rl_set_lock);
        backLayout = (RelativeLayout) findViewById(R.id.ripp);
        // refreshIcons must run after the lookups above, because it writes into activateIcon,
        // pinIcon and patternIcon.
        refreshIcons();
        bindClicks();
        setupPwdView();

    }

    /**
     * Inflates the password panel, puts the pad's view into its rl_pwd slot and connects both
     * input widgets to this screen's listeners. The screen starts with the settings list shown and
     * the panel hidden.
     */
    private void setupPwdView() {
        View view = View.inflate(this, R.layout.layout_pwd_view, null);
        typeIcon = (ImageView) view.findViewById(R.id.iv_type);
        tipText = (TextView) view.findViewById(R.id.tv_type);
        pwdLayout = (RelativeLayout) view.findViewById(R.id.rl_pwd);
        lockView = (LockView) view.findViewById(R.id.hall_lock);
        settingsPwdLayout.addView(view);
        pwdLayout.addView(pwdView.createView());
        lockView.setListener(new LockViewListener());

        lockSetLayout.setVisibility(View.VISIBLE);
        settingsPwdLayout.setVisibility(View.GONE);
        pwdView.setPwdListener(new PwdViewListener());
    }

    @Override
    protected void onDestroy() {
        // The pad is shared, so it lets go of this screen's listener and layout.
        pwdView.setPwdListener(null);
        pwdLayout.removeAllViews();
        super.onDestroy();
    }

    private void bindClicks() {
        activateLayout.setOnClickListener(this);
        pinLayout.setOnClickListener(this);
        patternLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * applocktag defaults to true, so a user who never touched the switch sees the lock as on.
     * Modes 0 and 1 give the pin row the o2 tick and the pattern row the g2 tick, and mode 2 does
     * the reverse. Any other mode leaves the icons as the layout set them.
     */
    private void refreshIcons() {
        if (Prefs.getBoolean("applocktag", true)) {
            activateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.open_btn));
        } else {
            activateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close_btn));
        }
        int lockMode = LockManager.getInstance().getLockMode();
        switch (lockMode) {
            case 0:
            case 1:
                pinIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_o2));
                patternIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_g2));
                break;
            case 2:
                pinIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_g2));
                patternIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_o2));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The mode is read before the switch so that a row reacts only when tapping it would
        // change the mode. The pin row reacts while a pattern is active and the pattern row while
        // the pad is active, so tapping the active mode's row does nothing.
        int lockMode = LockManager.getInstance().getLockMode();
        switch (v.getId()) {
            case R.id.ripp:
                finish();
                break;
            case R.id.rl_activate:
                // Toggles against the stored value. With nothing stored, the default of true makes
                // the first tap a request to turn the lock off.
                setActivate(!Prefs.getBoolean("applocktag", true));
                break;
            case R.id.rl_pwd_pin:
                if (lockMode == 2) {
                    showPwdInput();
                }
                break;
            case R.id.rl_pwd_pattern:
                if (lockMode == 1
                        || lockMode == 0) {
                    showPwdInput();
                }
                break;
        }
    }

    /**
     * Turning the lock on takes effect at once with no check. Turning it off only sets
     * disablePending and opens verification, and a verify listener clears the pref later, on a
     * correct secret.
     */
    private void setActivate(boolean isOpenLock) {
        if (isOpenLock) {
            disablePending = false;
            Prefs.putBoolean("applocktag", true);
            activateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.open_btn));


        } else {
            disablePending = true;
            showPwdInput();
        }
    }


    /**
     * Stores the mode and updates the two tick icons the same way refreshIcons does, without
     * touching the on/off switch.
     */
    private void setLockType(int lockType) {
        LockManager.getInstance().setLockMode(lockType);
        switch (lockType) {
            case 0:
            case 1:
                pinIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_o2));
                patternIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_g2));
                break;
            case 2:
                pinIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_g2));
                patternIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tick_ico_o2));
                break;
        }

    }

    /**
     * Opens the panel to verify the secret of the currently stored mode, whatever the caller means
     * to do next. disablePending tells the listeners whether a match means turning the lock off or
     * going on to set the other kind of secret.
     */
    private void showPwdInput() {
        int lockType = LockManager.getInstance().getLockMode();
        settingsPwdLayout.setVisibility(View.VISIBLE);
        lockSetLayout.setVisibility(View.GONE);
        typeIcon.setVisibility(View.GONE);
        switch (lockType) {
            case 0:
            case 1:
                tipText.setText(getResources().getString(R.string.inputpwd));
                String pwd = LockManager.getInstance().getNumberPassword();
                pwdView.setPassword(pwd);
                pwdView.setVerifyMode(true);
                lockView.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                pwdLayout.setVisibility(View.GONE);
                lockView.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.pattern_exist));
                String gesturePass = LockManager.getInstance().getPatternPassword();
                // The stored pattern and the verify flag are written straight into the widget's
                // fields. onPatternVerify below also compares the drawn pattern with LockManager's
                // copy itself.
                lockView.correctPassword = gesturePass;
                lockView.verifyMode = true;
                break;

        }
    }


    /**
     * Receives the pad's events. onVerifyResult reports a verify-mode entry, and the other
     * callbacks serve the two-entry flow for setting a new password.
     */
    private class PwdViewListener implements PwdView.PwdListener {

        @Override
        public void onFirstInput(String password) {
            tipText.setText(getResources().getString(R.string.pin_agagin));
        }

        @Override
        public void onPasswordSet(String password) {
            // A new number password makes the pad the active mode and returns to the settings
            // list. This code does not clear the stored pattern.
            LockManager.getInstance().setNumberPassword(password);
            LockManager.getInstance().setLockMode(1);
            settingsPwdLayout.setVisibility(View.GONE);
            lockSetLayout.setVisibility(View.VISIBLE);
            setLockType(1);
        }

        @Override
        public void onPasswordMismatch(String first, String second) {
            pwdView.shakeNumberLine();
            // Clearing after a mismatch restarts the flow from the first entry, so the tip goes
            // back to the same first-entry text that onPatternVerify shows.
            pwdView.clearPassword();
            tipText.setText(getResources().getString(R.string.numberpwd));
        }

        @Override
        public void onVerifyResult(boolean match) {
            if (match) {
                // Example: the lock is on in mode 1 and the user taps the switch.
                // setActivate(false) sets disablePending and showPwdInput asks for the PIN. A
                // correct entry arrives here, clears the flag, writes applocktag false and returns
                // to the list.
                if (disablePending) {
                    disablePending = false;
                    settingsPwdLayout.setVisibility(View.GONE);
                    lockSetLayout.setVisibility(View.VISIBLE);
                    Prefs.putBoolean("applocktag", false);
                    activateIcon.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.close_btn));


                } else {
                    // A correct PIN without a pending disable means the user asked to switch to a
                    // pattern. The pattern widget is shown with verifyMode off so that it records
                    // a new pattern, and onFirstPattern and onPatternConfirmed carry on from
                    // there.
                    lockView.setVisibility(View.VISIBLE);
                    pwdLayout.setVisibility(View.GONE);
                    pwdView.clearPassword();
                    lockView.verifyMode = false;
                    tipText.setText(getResources().getString(R.string.drawpattern));
                }
            } else {
                // A wrong entry keeps the panel open, and disablePending stays as it was.
                pwdView.shakeNumberLine();
            }
        }

        @Override
        public void onInputStart() {
        }
    }

    private void onPwdError() {

    }


    private class LockViewListener implements LockView.LockListener {
        @Override
        public void onFirstPattern(String pwd) {
            tipText.setText(getResources().getString(R.string.confirm));
        }

        @Override
        public void onPatternConfirmed(boolean equal, String pwd) {
            // Only two matching drawings save the pattern and switch to mode 2. A mismatch clears
            // the drawing and asks again for a first drawing.
            if (equal) {
                LockManager.getInstance().setPatternPassword(pwd);
                LockManager.getInstance().setLockMode(2);
                settingsPwdLayout.setVisibility(View.GONE);
                lockSetLayout.setVisibility(View.VISIBLE);
                setLockType(2);
            } else {
                lockView.clearInput();
                tipText.setText(getResources().getString(R.string.drawpattern));
                onPwdError();
            }
        }

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternVerify(String pwd) {
            // On a wrong pattern the panel stays open for another try.
            if (pwd.equals(LockManager.getInstance().getPatternPassword())) {
                if (disablePending) {
                    disablePending = false;
                    settingsPwdLayout.setVisibility(View.GONE);
                    lockSetLayout.setVisibility(View.VISIBLE);
                    Prefs.putBoolean("applocktag", false);
                    activateIcon.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.close_btn));


                } else {
                    // A correct pattern without a pending disable means the user asked to switch
                    // to the pad. The pad is shown in set mode for a new password, and
                    // onPasswordSet then stores it as mode 1.
                    pwdLayout.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.GONE);
                    lockView.clearInput();
                    pwdView.setVerifyMode(false);
                    tipText.setText(getResources().getString(R.string.numberpwd));

                }
            } else {
                onPwdError();
            }
        }

        @Override
        public void onPatternInvalid(String pwd) {
            onPwdError();
        }
    }


}
