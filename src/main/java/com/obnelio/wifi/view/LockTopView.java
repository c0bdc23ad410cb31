/*
 * Builds the full-screen lock overlay shown in front of a locked app. The constructor inflates the
 * layout, fills the ad slot and picks number-pad or gesture input from the lock mode stored in
 * LockManager. Each input widget is given the stored password in verify mode and reports back
 * through its listener. A correct entry reaches notifyUnlocked, which adds the current package to
 * the "app_unlocked" preference set and then fires TopViewCallback.onUnlocked. The package
 * recorded is whatever setPkgName last stored, and the caller places the view in a window using
 * one of the two LayoutParams builders.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.manager.LockManager;
import com.obnelio.wifi.utils.AppUtils;

import hybrid.AdLoader;
import hybrid.AdView2;
import hybrid.HybridAdPlacement;
import hybrid.listener.AdLoadListener;

import java.util.HashSet;
import java.util.Set;

/**宫格手势和数字密码的视图类
 *
 */
public class LockTopView extends LinearLayout {
    private Context context;
    private ViewGroup rootView;     //根View
    private ImageView lockIcon;    //锁应用的图标
    private TextView titleText;    //应用名
    private TextView lockAppName;   //正在被锁的应用名称
    private PwdView numberPwd;     //数字密码输入视图类
    private ImageView toolbarIcon;
    /**
     * Stays null until setCallback is called; while it is null, a correct entry is neither
     * recorded nor reported.
     */
    private LockTopView.TopViewCallback callback = null;
    private Handler handler = new Handler();
    private Drawable appIcon;
    private String pkgName;
    /**
     * A fresh copy of the "app_unlocked" preference set, rebuilt on each unlock.
     */
    private Set<String> unlockedApps;
    private LockView lockView;   /**手势密码视图类*/
    private boolean shown = false;
    private ImageView numberLine;
    private RelativeLayout adContainer;
    private LinearLayout appInfoLayout;
    private TextView titleTextAlt;
    private ImageView settingsButton;
    /**
     * Any exception during setup is caught and logged, so a missing view id leaves the view partly
     * built instead of making construction fail.
     */
    public LockTopView(Context context) {
        super(context);

        try {
            this.context = context;
            // Inflating with this as the root attaches the layout to this LinearLayout and returns
            // this, so rootView is the view itself.
            rootView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout
                    .layout_applocker_view, this);
            lockIcon = (ImageView) rootView.findViewById(R.id.lock_icon);
            titleText = (TextView) rootView.findViewById(R.id.toolbar_title);
            lockAppName = (TextView) rootView.findViewById(R.id.lock_app_name);
            numberPwd = (PwdView) rootView.findViewById(R.id.numberPwd);
            toolbarIcon = (ImageView) rootView.findViewById(R.id.toolbar_icon);
            // Looked up by the same id as titleText, so both fields refer to one TextView.
            titleTextAlt = (TextView) rootView.findViewById(R.id.toolbar_title);
            numberLine = (ImageView) rootView.findViewById(R.id.ivNumberLine);
            appInfoLayout = (LinearLayout) rootView.findViewById(R.id.app_info_layout);
            adContainer = (RelativeLayout) rootView.findViewById(R.id.adview);
            settingsButton = (ImageView) rootView.findViewById(R.id.go_settings);
            // A placeholder fills the ad slot until an ad arrives; a loaded ad with a view clears
            // it through removeAllViews.
            showErrorView();
            AdLoader.load(HybridAdPlacement.tools_ad, new AdLoadListener() {
                @Override
                public void onAdLoaded(AdView2 adView) {
                    Logger.info("applock", "onViewLoaded");
                    Logger.info("applock", adView.getView() == null);
                    if (adView.getView() != null) {
                        adContainer.removeAllViews();
                        // The ad fills the container in both directions.
                        adContainer.addView(adView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        adView.attachTo(adContainer);
                    } else {
                        showErrorView();
                    }
                }

                @Override
                public void onAdFailed(int i) {
                }

            });
            // Runs after the ad request has only been issued, so input setup does not wait for the
            // ad.
            setLockType(LockManager.getInstance().getLockMode());
            settingsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppLock();
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("LockTopView", ("TopView.NullPointerException " + e.getMessage()));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LockTopView", "TopView.Exception");
        }
    }

    /**显示广告错误处理的视图
     *
     */
    public void showErrorView() {
        // Inflated without a parent and then appended, so each call adds one more copy to the
        // container.
        View view = View.inflate(getContext(), R.layout.layout_error_lockview, null);
        adContainer.addView(view);
    }

    /**  初始化用户设置的锁类型
     *    @param usingIndex 锁的类型下标（1 数字锁，2 手势锁）
     */
    public void setLockType(int usingIndex) {
        Logger.debug("applock", "进入 setLockType方法  usingIndex=" + usingIndex);
        // Mode 1 shows the number pad and mode 2 the gesture grid; any other value shows neither.
        switch (usingIndex) {
            case 1:
                setupNumberLock();
                break;
            case 2:
                setupGestureLock();
                break;
        }
    }

    /**  为数字密码壮子视图设置监听
     *
     */
    private void setupNumberLock() {

        TextView tv0 = (TextView) rootView.findViewById(R.id.tv0);
        TextView tv1 = (TextView) rootView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) rootView.findViewById(R.id.tv2);
        TextView tv3 = (TextView) rootView.findViewById(R.id.tv3);
        TextView tv4 = (TextView) rootView.findViewById(R.id.tv4);
        TextView tv5 = (TextView) rootView.findViewById(R.id.tv5);
        TextView tv6 = (TextView) rootView.findViewById(R.id.tv6);
        TextView tv7 = (TextView) rootView.findViewById(R.id.tv7);
        TextView tv8 = (TextView) rootView.findViewById(R.id.tv8);
        TextView tv9 = (TextView) rootView.findViewById(R.id.tv9);
        TextView cancle = (TextView) rootView.findViewById(R.id.tvCancel);
        ImageView delete = (ImageView) rootView.findViewById(R.id.tvDel);
        // One listener serves all twelve keys and tells them apart by view id.
        NumberKeyListener listener = new NumberKeyListener();
        tv0.setOnClickListener(listener);
        tv1.setOnClickListener(listener);
        tv2.setOnClickListener(listener);
        tv3.setOnClickListener(listener);
        tv4.setOnClickListener(listener);
        tv5.setOnClickListener(listener);
        tv6.setOnClickListener(listener);
        tv7.setOnClickListener(listener);
        tv8.setOnClickListener(listener);
        tv9.setOnClickListener(listener);
        cancle.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        numberPwd = (PwdView) rootView.findViewById(R.id.numberPwd);
        // This local shadows the field but uses the same id, so both point to the same line image.
        ImageView numberLine = (ImageView) rootView.findViewById(R.id.ivNumberLine);
        RelativeLayout numberLayout = (RelativeLayout) rootView.findViewById(R.id.rlNumber);
        numberLine.setVisibility(VISIBLE);
        numberLayout.setVisibility(VISIBLE);
        numberPwd.setVisibility(VISIBLE);
        // Only onVerifyResult acts in the listener below; the other callbacks are left empty
        // because this screen only checks an entry.
        numberPwd.verifyMode = true;
        // The expected password is handed to the PwdView, which does the comparison and reports it
        // through onVerifyResult.
        numberPwd.correctPassword = LockManager.getInstance().getNumberPassword();
        numberPwd.setListener(new PwdView.PwdListener() {

            @Override
            public void onInputStart() {

            }

            @Override
            public void onFirstInput(String pwd) {

            }

            @Override
            public void onPasswordMismatch(String pwd1, String pwd2) {

            }

            @Override
            public void onPasswordSet(String pwd) {
            }

            @Override
            public void onVerifyResult(boolean match) {
                if (match) {
                    notifyUnlocked();
                } else {
                    shakeNumberLine();
                }
            }
        });
    }

    public void shakeNumberLine() {
        // The shake works in the parent's coordinates: with getLeft() = 100, setX moves through
        // 80, 120, 80, 120 and ends at 100 over 300 ms, leaving the line where it began.
        int startX = numberLine.getLeft();
        ValueAnimator animator = ValueAnimator.ofFloat(startX - 20, startX + 20, startX - 20,
                startX + 20, startX);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                numberLine.setX(value);
            }
        });
        animator.start();
    }

    /**   初始化手势锁
     *
     */
    private void setupGestureLock() {
        // Gesture mode hides the app info block, so setPkgName puts the icon and name in the
        // toolbar instead.
        appInfoLayout.setVisibility(GONE);
        lockView = (LockView) rootView.findViewById(R.id.lockView);
        lockView.shrink();
        lockView.setVisibility(VISIBLE);
        Logger.debug("qgl", "把手势锁设置为 VISIBLE");
        lockView.verifyMode = true;
        lockView.correctPassword = LockManager.getInstance().getPatternPassword();
        lockView.setListener(new LockView.LockListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onFirstPattern(String pwd) {

            }

            // Only this callback leads to unlocking; the other pattern callbacks give no feedback
            // here.
            @Override
            public void onPatternVerify(String pwd) {
                notifyUnlocked();
            }

            @Override
            public void onPatternInvalid(String pwd) {
            }

            @Override
            public void onPatternConfirmed(boolean match, String pwd) {
            }
        });
    }

    /**设置正在被解锁的应用，并显示其图标和名称
     *
     * @param pkgName  正在被解锁的应用包名
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
        // In gesture mode the app info block is hidden, so the toolbar also gets the icon and
        // name.
        if (LockManager.getInstance().getLockMode() == 2) {
            try {
                appIcon = context.getPackageManager().getApplicationIcon(pkgName);
                toolbarIcon.setImageDrawable(appIcon);
                titleTextAlt.setText(AppUtils.getAppName(context, pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The lock icon and name are set in every mode. An unknown package is only logged, and the
        // previous icon and text stay in place.
        try {
            appIcon = context.getPackageManager().getApplicationIcon(pkgName);
            lockIcon.setImageDrawable(appIcon);
            lockAppName.setText(AppUtils.getAppName(context, pkgName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    /**返回显示的 View 的参数，
     *
     */
    public WindowManager.LayoutParams getViewLayoutParams() {
        // FLAG_NOT_FOCUSABLE keeps this window from taking key focus. MATCH_PARENT together with
        // LAYOUT_NO_LIMITS and LAYOUT_IN_SCREEN lets it cover the whole screen, status and
        // navigation bars included. TYPE_SYSTEM_ALERT requires the app to hold permission to draw
        // over other apps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                , WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT
        );
        // The window is fixed to portrait and anchored at the top-left corner with no offset.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    public WindowManager.LayoutParams getNoFocusableViewLayoutParams() {
        // Unlike getViewLayoutParams, this leaves out FLAG_NOT_FOCUSABLE, so the window can take
        // focus and key events, and it adds hardware acceleration.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                , WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                , PixelFormat.TRANSLUCENT
        );
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    public void setCallback(LockTopView.TopViewCallback callback) {
        this.callback = callback;
    }

    private void notifyUnlocked() {
        if (callback != null) {
            // An empty set is the default when the key has never been written.
            unlockedApps = Prefs.getStringSet("app_unlocked", new HashSet<String>());
            // 复制一份再修改，避免直接改动读取到的集合
            unlockedApps = new HashSet<>(unlockedApps);
            // Adding a package that is already present changes nothing, because the collection is
            // a set.
            unlockedApps.add(pkgName);
            Prefs.putStringSet("app_unlocked", unlockedApps);
            // The callback runs only after the preference has been written.
            callback.onUnlocked();
        }
    }

    private void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the application context used here is not an activity.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(home);
    }

    /**数字密码点击listener
     *
     */
    private class NumberKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids not listed are ignored. Cancel leaves for the home screen instead of clearing
            // the digits.
            switch (v.getId()) {
                case R.id.tv1:
                    numberPwd.addDigit(1);
                    break;
                case R.id.tv2:
                    numberPwd.addDigit(2);
                    break;
                case R.id.tv3:
                    numberPwd.addDigit(3);
                    break;
                case R.id.tv4:
                    numberPwd.addDigit(4);
                    break;
                case R.id.tv5:
                    numberPwd.addDigit(5);
                    break;
                case R.id.tv6:
                    numberPwd.addDigit(6);
                    break;
                case R.id.tv7:
                    numberPwd.addDigit(7);
                    break;
                case R.id.tv8:
                    numberPwd.addDigit(8);
                    break;
                case R.id.tv9:
                    numberPwd.addDigit(9);
                    break;
                case R.id.tvCancel:
                    goHome();
                    break;
                case R.id.tv0:
                    numberPwd.addDigit(0);
                    break;
                case R.id.tvDel:
                    numberPwd.deleteDigit();
                    break;
            }
        }
    }

    /**
     * Implemented by whoever shows the overlay; it is called once for each correct entry, after
     * the package has been saved.
     */
    public interface TopViewCallback {
        public void onUnlocked();
    }

    private void openAppLock() {
        // Opens the app lock settings screen from the application context, so NEW_TASK is
        // required.
        Intent intent = new Intent(AppContext.getContext(), AppLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
