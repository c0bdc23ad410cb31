/*
 * Runs a live download speed test and shows it on a gauge. onStart starts a SpeedTestManager with
 * this fragment as its SpeedListener, and onStop stops it. Each progress or success report carries
 * the bytes downloaded and the start and current times; showSpeedProgress and showSpeedResult turn
 * them into KB/s and post the display to the main thread, showing whole KB/s below 900 and MB/s
 * with one decimal from 900 up, and rotate the needle from the previous speed's angle to the new
 * one. Only the success report also sends the result text to the host activity's
 * BoostResultListener.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class SpeedTestFragment extends BaseFragment implements SpeedListener {
    @Override
    public void onProgress(Object speed) {
        // Reports are cast to TestSpeedResult; an object of any other type throws
        // ClassCastException.
        showSpeedProgress((TestSpeedResult) speed);
    }

    @Override
    public void onSuccess(Object speed) {
        showSpeedResult((TestSpeedResult) speed);
    }

    /**
     * Widgets of the single testing row, stored as that row's tag.
     */
    public final class SpeedItemHolder {
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createSpeedView();
    }

    private ImageView needleImage;
    private TextView speedText;
    private TextView speedExtraText;
    /**
     * Main-looper handler, so display updates run on the UI thread whatever thread a report
     * arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BoostResultListener callback;
    private SpeedTestManager speedManager;
    /**
     * Speed of the last needle move in KB/s, starting at 0; its angle is where the next move
     * starts.
     */
    private long lastSpeed;
    private ObjectAnimator needleAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity must implement BoostResultListener, or this cast throws ClassCastException.
        callback = (BoostResultListener) getActivity();
        // Created in onCreate, before any onStart starts it.
        speedManager = new SpeedTestManager(AppContext.get());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (speedManager != null) {
            speedManager.start(this);
        }


    }

    @Override
    public void onStop() {
        if (speedManager != null) {
            speedManager.stop();
        }
        super.onStop();
    }

    private View createSpeedView() {
        Logger.debug("initView");
        View view = View.inflate(getContext(), R.layout.layout_speed_test_fragment, null);
        needleImage = (ImageView) view.findViewById(R.id.needer_img);
        speedText = (TextView) view.findViewById(R.id.speed_text);
        speedExtraText = (TextView) view.findViewById(R.id.speed_extra_text);
        speedText.setText("0");
        // Sweeps through 0, 125, 0 and -125 degrees once in one second and ends at -125, the angle
        // speedToAngle gives for 0 KB/s, so the first real move starts where the sweep left the
        // needle.
        spinNeedle();

        LinearLayout speedTestLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        // A single row with a spinner and the testing label, added to main_layout.
        View itemView = LayoutInflater.from(AppContext.get()).inflate(R.layout.layout_autoconnect_dialog_item, null);
        SpeedItemHolder speedItemHolder = new SpeedItemHolder();
        speedItemHolder.progressBar = (ProgressBar) itemView.findViewById(R.id.pr_loading);
        speedItemHolder.label = (TextView) itemView.findViewById(R.id.tv_loading);
        speedItemHolder.icon = (ImageView) itemView.findViewById(R.id.iv_loading);
        itemView.setTag(speedItemHolder);
        speedItemHolder.label.setText(getResources().getString(R.string.testing_wifi_speed));
        speedItemHolder.label.setTextColor(getResources().getColor(R.color.blueColor));
        speedTestLayout.addView(itemView);
        return view;
    }

    private void spinNeedle() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(needleImage, "rotation", 0, 125, 0, -125);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void rotateNeedle(long speed) {
        // Each move starts from the angle of the previously shown speed, not from the needle's
        // current rotation, and lasts 500 ms.
        float startPoint = speedToAngle(lastSpeed);
        float endPoint = speedToAngle(speed);
        Logger.debug("startPoint" + startPoint);
        Logger.debug("endPoint" + endPoint);
        needleAnimator = ObjectAnimator.ofFloat(needleImage, "rotation", startPoint, endPoint);
        needleAnimator.setDuration(500);
        needleAnimator.setRepeatCount(0);
        needleAnimator.setInterpolator(new LinearInterpolator());
        needleAnimator.start();
        // Remembered so the next report's move starts from here.
        lastSpeed = speed;
    }

    //得到的速度数据
    public void showSpeedResult(final TestSpeedResult result) {
        // Elapsed time in milliseconds. Callers must report some time elapsed, because this
        // value is the divisor on the next line. Example: 6,291,456 bytes after 4,000 ms gives
        // 1536 KB/s, 1.5 MB/s.
        final long elapsedTime = result.curTime - result.startTime;
        final long speedKb = result.downloadedSize * 1000 / elapsedTime / 1024; //speed in ks

        double speedMb = 0;
        // Locale.US fixes '.' as the decimal separator, so Double.parseDouble can read the
        // formatted text back.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMaximumIntegerDigits(4);
        // Rounds to one decimal with DecimalFormat's default half-even rounding: 1000 KB/s divided
        // by 1024 is 0.9765 and formats as 1.0.
        speedMb = Double.parseDouble(decimalFormat.format(speedKb / 1024.0)); //change speed to mb and truncate the number to 1 decimal

        final double finalSpeedMb = speedMb;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("onSuccess" + speedKb);
                String resultText = "";
                // Below 900 KB/s the whole KB/s figure is shown; from 900 up the MB/s figure is
                // shown, so 900 KB/s appears as 0.9.
                if (speedKb < 900) {
                    speedText.setText(String.valueOf(speedKb));
                    speedExtraText.setText(AppContext.get().getResources().getString(R.string.flow_ks));

                    resultText = speedKb + AppContext.get().getResources().getString(R.string.flow_ks);

                } else {
                    speedText.setText(String.valueOf(finalSpeedMb));
                    speedExtraText.setText(AppContext.get().getResources().getString(R.string.flow_ms));

                    resultText = finalSpeedMb + AppContext.get().getResources().getString(R.string.flow_ms);
                }

                // The needle always takes the KB/s value, whichever unit is on screen.
                rotateNeedle(speedKb);
                if (callback != null) {
                    Logger.debug("mission");
                    // The result text is the shown number followed by the unit string.
                    callback.onResult("", resultText, false);
                }
            }
        });

    }

    /**
     * Maps KB/s to a needle angle in three bands, using integer division: 0 to 149 gives speed
     * minus 125 (0 gives -125, 100 gives -25); 150 to 1023 gives 25 + speed/16 (160 gives 35, 1023
     * gives 88); 1024 and up gives 75 + speed/184 (1024 gives 80, 10240 gives 130). A negative
     * speed gives 0.
     */
    private long speedToAngle(long speed) {
        long angle = 0; // needle rotation in degrees
        if (speed >= 0 && speed < 150) {
            angle = speed - 125;
        } else if (speed >= 150 && speed < 1024) {
            angle = (long) Math.floor(25 + speed / 16);
        } else if (speed >= 1024) {
            angle = (long) Math.floor(75 + speed / 184);
        }
        return angle;
    }

    public void showSpeedProgress(final TestSpeedResult result) {
        final long elapsedTime = result.curTime - result.startTime;
        // Integer division drops the fraction: 500,000 bytes after 1,000 ms gives 500,000 * 1000 /
        // 1000 / 1024 = 488 KB/s. elapsedTime must be above zero here as well.
        final long speedKb = result.downloadedSize * 1000 / elapsedTime / 1024; //speed in ks

        double speedMb = 0;
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMaximumIntegerDigits(4);
        speedMb = Double.parseDouble(decimalFormat.format(speedKb / 1024.0)); //truncate the number to 1 decimal
        final double finalSpeedMb = speedMb;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("onProgress" + speedKb);
                if (speedKb < 900) {
                    speedText.setText(String.valueOf(speedKb));
                    speedExtraText.setText(AppContext.get().getResources().getString(R.string.flow_ks));

                } else {
                    speedText.setText(String.valueOf(finalSpeedMb));
                    speedExtraText.setText(AppContext.get().getResources().getString(R.string.flow_ms));
                }
                // Progress reports move the needle too, but nothing reaches the host until
                // showSpeedResult runs.
                rotateNeedle(speedKb);
            }
        });
    }


}
