/*
 * Runs a download speed test and shows it as a number, a unit label and an animated gauge pointer.
 * SpeedTestManager reports through onProgress and onSuccess; each turns bytes and elapsed time
 * into KB/s, then posts the view updates to the main thread. createView builds the views, sweeps
 * the pointer once and adds a "testing" loading row. If the connected access point failed its
 * check, createView drops the tester and reports an interrupted result to the host instead. Only
 * the final result goes to the host's BoostResultListener, and lastSpeed carries the previous
 * speed so each pointer move starts where the last one ended.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.bean.TestSpeedResult;
import com.obnelio.wifi.listener.BoostResultListener;
import com.obnelio.wifi.manager.SpeedListener;
import com.obnelio.wifi.manager.SpeedTestManager;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class SpeedToolsFragment extends BaseFragment implements SpeedListener {

    /**
     * Null once createView has dropped the tester after a failed access point check; onStart and
     * onStop then do nothing with it.
     */
    private SpeedTestManager speedTester;
    private ImageView pointer;
    private TextView speedText;
    private TextView speedExtraText;
    private ObjectAnimator rotateAnimator;
    private BoostResultListener callback;
    /**
     * KB/s of the previous pointer move, 0 at first, so the first move starts at speedToAngle(0) =
     * -125, where spinPointer leaves the pointer.
     */
    private long lastSpeed;
    /**
     * Bound to the main looper, so the posted runnables touch the views on the UI thread whichever
     * thread the listener callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onProgress(Object data) {
        // The manager must pass a TestSpeedResult here and in onSuccess; any other type throws
        // ClassCastException.
        showProgress((TestSpeedResult) data);
    }

    @Override
    public void onSuccess(Object data) {
        showSuccess((TestSpeedResult) data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * The test runs only while the fragment is started; onStop stops it, so each return to the
     * screen starts a new run, unless createView has reported an interrupted result.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (speedTester != null) {
            speedTester.start(this);
        }
    }

    @Override
    public void onStop() {
        if (speedTester != null) {
            // Pairs with the start in onStart so no test keeps running while the fragment is
            // stopped.
            speedTester.stop();
        }
        super.onStop();


    }

    private View createView() {

        Logger.d("initView");
        // The host activity must implement BoostResultListener, or this cast throws
        // ClassCastException.
        callback = (BoostResultListener) getActivity();
        speedTester = new SpeedTestManager(AppContext.getContext());
        View layout = View.inflate(getContext(), R.layout.layout_tools_test_fragment, null);
        pointer = (ImageView) layout.findViewById(R.id.iv_pointer);
        speedText = (TextView) layout.findViewById(R.id.speed_text);
        speedExtraText = (TextView) layout.findViewById(R.id.speed_extra_text);
        speedText.setText("0");
        // One-second sweep of the gauge before any speed arrives, independent of the tester.
        spinPointer();
        LinearLayout mainLayout = (LinearLayout) layout.findViewById(R.id.main_layout);
        // The loading row is inflated with the application context, and its views are kept in a
        // LoadingHolder set as the row's tag.
        View container = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
        LoadingHolder hold = new LoadingHolder();
        hold.progressBar = ((ProgressBar) container.findViewById(R.id.pr_loading));
        hold.textView = ((TextView) container.findViewById(R.id.tv_loading));
        hold.imageView = (ImageView) container.findViewById(R.id.iv_loading);
        container.setTag(hold);
        hold.textView.setText(getResources().getString(R.string.testing_wifi_speed));
        hold.textView.setTextColor(getResources().getColor(R.color.blueColor));
        mainLayout.addView(container);

            // If the current access point did not pass its check, the test is stopped and dropped,
            // so onStart does not start it, and the host gets 0 KB/s with the flag set to true,
            // which marks an interrupted result.
            Logger.d("csc", ZoomyWifiManager.getInstance(AppContext.getContext()).getConnectedAccessPoint().getCheckResult());

            if (ZoomyWifiManager.getInstance(AppContext.getContext()).getConnectedAccessPoint().getCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
                speedTester.stop();
                speedTester = null;
                if (callback != null) {
                    Logger.d("csc", "test interrupt");
                    callback.onResult(AppContext.getContext().getResources().getString(R.string.flow_ks), String.valueOf(0),true);
                }
            }

        return layout;
    }

    private void spinPointer() {
        // Keyframes 0, 125, 0, -125 over 1000 ms, played once and linearly, so the pointer ends at
        // -125, the angle for 0 KB/s.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(pointer,
                "rotation", 0f, 125, 0, -125);
        rotation.setDuration(1000);
        rotation.setRepeatCount(0);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
    }

    //旋转指针
    private void movePointer(long speed) {

        // Both ends come from speedToAngle, so the pointer moves from the previous speed's angle
        // to the new one; the long angles are widened to float.
        float startPoint = speedToAngle(lastSpeed);
        float endPoint = speedToAngle(speed);
        Logger.d("startPoint" + startPoint);
        Logger.d("endPoint" + endPoint);
        // A new 500 ms animator is built on every progress or success update.
        rotateAnimator = ObjectAnimator.ofFloat(pointer,
                "rotation", startPoint, endPoint);
        rotateAnimator.setDuration(500);
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
        // Stored after the animation starts, so the next update animates from this speed.
        lastSpeed = speed;
    }

    public void showSuccess(final TestSpeedResult data) {

        // Speed in KB/s from the elapsed milliseconds, so 5,242,880 bytes over 4,500 ms gives
        // 5,242,880 * 1000 / 4,500 / 1024 = 1137.
        final long currentSpeed = (
                data.downloadedSize * 1000 /
                        (data.curTime - data.startTime) / 1024);

        // Locale.US gives '.' as the decimal separator, which Double.parseDouble reads; one
        // fraction digit turns 1137 KB/s into 1137 / 1024 = 1.11 and then 1.1 MB/s.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMaximumIntegerDigits(4);
        String formattedMb = decimalFormat.format(currentSpeed / 1024.0);
        final double currentSpeedMb = Double.parseDouble(formattedMb);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("onSuccess" + currentSpeed);
                String speed;
                String unit;
                // Below 900 KB/s the whole KB/s figure is shown; from 900 up the rounded MB/s
                // value is shown, so 1137 KB/s appears as 1.1 with the MB/s label.
                if (currentSpeed < 900) {
                    speedText.setText(String.valueOf(currentSpeed));
                    speedExtraText.setText(AppContext.getContext().getResources().getString(R.string.flow_ks));
                    speed = "" + currentSpeed;
                    unit = AppContext.getContext().getResources().getString(R.string.flow_ks);
                } else {
                    speedText.setText(String.valueOf(currentSpeedMb));
                    speedExtraText.setText(AppContext.getContext().getResources().getString(R.string.flow_ms));
                    speed = "" + currentSpeedMb;
                    unit = AppContext.getContext().getResources().getString(R.string.flow_ms);
                }

                // The pointer always follows the KB/s value, whichever unit the text shows.
                movePointer(currentSpeed);
                if (callback != null) {
                    Logger.d("mission");
                    // False marks a completed test, unlike the true that createView sends for an
                    // interrupted one.
                    callback.onResult(unit, speed,false);
                }
            }
        });


    }


    // Maps a speed in KB/s to the pointer's rotation angle
    private long speedToAngle(long speed) {
        // Examples: 100 gives -125 + 100 = -25; 512 gives 25 + 512 / 16 = 57; 2048 gives 75 + 2048
        // / 184 = 86, since the long division already drops the fraction before Math.floor. A
        // speed of 149 gives 24 but 150 gives 34, and a negative speed gives 0.
        long angle = 0;
        if (speed >= 0 && speed < 150) {
            angle = -125 + speed;
        } else if (speed >= 150 && speed < 1024) {
            angle = (long) Math.floor(25 + speed / 16);
        } else if (speed >= 1024) {
            angle = (long) Math.floor(75 + (speed / 184));
        }
        return angle;
    }


    public void showProgress(final TestSpeedResult data) {

        // Same speed and formatting steps as showSuccess, but progress updates only refresh the
        // screen and never reach the host.
        final long currentSpeed = (
                data.downloadedSize * 1000 /
                        (data.curTime - data.startTime) / 1024);


        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMaximumIntegerDigits(4);
        String formattedMb = decimalFormat.format(currentSpeed / 1024.0);
        final double currentSpeedMb = Double.parseDouble(formattedMb);


        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("onProgress" + currentSpeed);
                if (currentSpeed < 900) {
                    speedText.setText(String.valueOf(currentSpeed));
                    speedExtraText.setText(AppContext.getContext().getResources().getString(R.string.flow_ks));

                } else {
                    speedText.setText(String.valueOf(currentSpeedMb));
                    speedExtraText.setText(AppContext.getContext().getResources().getString(R.string.flow_ms));
                }

                movePointer(currentSpeed);

            }
        });

    }

    /**
     * Holds the loading row's progress bar, text and icon; createView sets the text and colour
     * through it.
     */
    public final class LoadingHolder {
        public ProgressBar progressBar;
        public TextView textView;
        public ImageView imageView;
    }
}
