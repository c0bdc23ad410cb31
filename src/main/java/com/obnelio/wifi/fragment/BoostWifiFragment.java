/*
 * Runs a timed boost screen: the icon scales up, then rows of status text are added one at a time
 * on the main thread while a background loop moves the circle's percent from 0 to 100. Each of the
 * two paths sets its own finished flag and calls startFadeOut, so whichever ends second fades the
 * icon out. When that fade ends while the fragment is still started, the finish time is saved and
 * the activity is asked to show its result. onStop clears the running flag, which stops the
 * background loop and makes later end listeners return early.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.view.CirclePercentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostWifiFragment extends BaseFragment {

    /**
     * Index of the next row stepRunnable adds: 0 to 6 are labelled steps, 7 is a blank
     * placeholder, and a run with 8 ends the scan.
     */
    private int stepIndex;
    /**
     * Row views in the order they were added, so index stepIndex - 1 is the row added by the
     * previous run.
     */
    private List<View> itemViews;
    private ObjectAnimator fadeAnimator;
    private BoostActivity activity;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    private ImageView iconView;
    private TextView statusText;
    private ObjectAnimator scaleAnimator;
    private CirclePercentView percentView;

    /**
     * Bound to the main looper, so message 0 sent from the background progress loop is handled on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // progressRunnable sends message 0 once its loop has counted to 100, not when it ends
            // early because running went false.
            if (msg.what == 0) {
                progressFinished = true;
                startFadeOut();
            }
        }
    };

    /**
     * Set by markScanFinished; together with progressFinished it gates startFadeOut.
     */
    private boolean scanFinished = false;

    private boolean progressFinished = false;

    /**
     * True between onStart and onStop; read by the background progress loop and by the fade end
     * listener.
     */
    private boolean running = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }


    private View createView() {
        View rootView = View.inflate(getContext(), R.layout.layout_fragment_wifiboost, null);
        itemContainer =  rootView.findViewById(R.id.rl_check);
        iconView = rootView.findViewById(R.id.iv_secIcon);
        statusText = rootView.findViewById(R.id.tv_text);
        percentView = rootView.findViewById(R.id.cir_view);
        scrollView = rootView.findViewById(R.id.boost_wifi_scrollview);
        // Kept hidden until the scale animation ends and the steps begin.
        statusText.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemViews = new ArrayList<>();
        // Cast at creation; a host that is not a BoostActivity throws ClassCastException here.
        activity = (BoostActivity) getActivity();

    }

    //标记扫描已完成
    private void markScanFinished() {
        // Stops further row posts before marking the scan done; the run that calls this has not
        // rescheduled itself.
        handler.removeCallbacks(stepRunnable);
        scanFinished = true;
        startFadeOut();
    }

    /**
     * Called from both finish paths; only the later call, seeing both flags true, builds the 3000
     * ms linear fade of the icon from alpha 1 to 0.
     */
    private void startFadeOut() {
        if (progressFinished && scanFinished) {
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView, alphaHolder);
            fadeAnimator.setDuration(3000);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.start();
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!running) {
                        return;
                    }
                    percentView.setProgress(0);
                    statusText.setText(getResources().getString(R.string.boostcom));
                    // Stores the finish time in milliseconds under boost_time.
                    Prefs.putLong("boost_time", System.currentTimeMillis());
                    activity.showResult(2, "");
                }
            });
        }
    }

    private void cancelPendingSteps() {
        try {
            handler.removeCallbacks(stepRunnable);
            // Drops a queued message 0, so a progress finish not yet handled cannot start the
            // fade.
            handler.removeMessages(0);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        running = true;
        percentView.setProgress(0);
        startScaleAnimation();
        // Flags are reset after the animation starts; its end listener, which begins both paths,
        // runs later on the main thread.
        progressFinished = false;
        scanFinished = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared before the cancels below, so every end listener they fire already sees the
        // fragment stopped, and the background loop exits after its current sleep.
        running = false;
        cancelAnimations();
        cancelPendingSteps();
        percentView.setProgress(0);
    }

    /**
     * Scales the icon from 0 to 2.5 over 2000 ms; its end listener launches both timed paths, the
     * row steps on the main thread and the progress loop on BackgroundExecutor.
     */
    private void startScaleAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 2.5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 2.5f);
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView, scaleX, scaleY);
        scaleAnimator.setDuration(2000);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                statusText.setVisibility(View.VISIBLE);
                handler.post(stepRunnable);
                BackgroundExecutor.execute(progressRunnable);
            }
        });
    }

    private void cancelAnimations() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }

        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        // This runs after the cancels because cancel() also fires onAnimationEnd. Cancelling the
        // scale animator posts stepRunnable, and this call removes it again. Cancelling the fade
        // animator runs its end listener as well, which returns at once because running is false.
        cancelPendingSteps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the scale animator is still running, cancelling it fires its end listener, which
        // posts stepRunnable and starts the progress loop; cancelPendingSteps removes the post,
        // and the loop stops because running is already false after onStop.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }

        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }

        cancelPendingSteps();
    }

    //动画现实最为排列循环
    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {

            // Runs with stepIndex 8, after placeholder row 7 exists: row 6, the last labelled
            // step, gets the point icon and the scan is marked finished without rescheduling.
            if (stepIndex > 7 && itemViews != null && itemViews.size() > 7 && itemViews.get(7) != null) {
                BoostItemHolder boostItemHolder = (BoostItemHolder) itemViews.get(6).getTag();
                boostItemHolder.progressBar.setVisibility(View.INVISIBLE);
                boostItemHolder.imageView.setVisibility(View.VISIBLE);
                boostItemHolder.imageView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.point_ico));
                markScanFinished();
            } else {
                // Marks the previous row done for stepIndex 1 to 6; at 7 the previous row is row
                // 6, which the finishing branch marks instead.
                if (itemViews != null && itemViews.size() > 0 && stepIndex != 0 && itemViews.get(stepIndex - 1) != null && stepIndex != 7) {
                    BoostItemHolder boostItemHolder = (BoostItemHolder) itemViews.get(stepIndex - 1).getTag();
                    boostItemHolder.progressBar.setVisibility(View.INVISIBLE);
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                    boostItemHolder.imageView.setVisibility(View.VISIBLE);
                }
                View itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
                BoostItemHolder boostItemHolder = new BoostItemHolder();
                boostItemHolder.progressBar = itemView.findViewById(R.id.pr_loading);
                boostItemHolder.textView = itemView.findViewById(R.id.tv_loading);
                boostItemHolder.imageView = itemView.findViewById(R.id.iv_loading);
                itemView.setTag(boostItemHolder);
                itemViews.add(itemView);

                if (stepIndex == 0) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.getting_wifi_module));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (stepIndex == 1) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.checking_wifi_drive_info));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (stepIndex == 2) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.loading_wifi_driver));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (stepIndex == 3) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.optimizing_wifi_setting));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (stepIndex == 4) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.boosting_wifi_devices));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (stepIndex == 5) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.removing_junk_files));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (stepIndex == 6) {
                    boostItemHolder.textView.setText(getResources().getString(R.string.boosting_wifi_speed));
                    boostItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
                } else {
                    //最后一行只作占位，全部隐藏
                    boostItemHolder.progressBar.setVisibility(View.INVISIBLE);
                    boostItemHolder.textView.setVisibility(View.INVISIBLE);
                    boostItemHolder.imageView.setVisibility(View.INVISIBLE);
                }
                // Each row is 40 dp high and as wide as the container.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(AppContext.getContext(), 40.0F));
                itemContainer.addView(itemView, params);
                // Keeps the newest row in view.
                scrollView.fullScroll(View.FOCUS_DOWN);
                stepIndex++;
                // Removes any other queued run first, so only one delayed run of this step is
                // pending.
                handler.removeCallbacks(this);
                Random random = new Random();
                // Waits 600 to 999 ms between rows, since nextInt(400) returns 0 to 399; eight
                // delays pass before the finishing run, so the scan takes about 4.8 to 8 seconds.
                handler.postDelayed(this, random.nextInt(400) + 600);
            }
        }
    };

    //进度条现实
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // 101 passes of 60 ms each, about 6 seconds, set the percent from 0 to 100.
            for (int progress = 0; progress < 101; progress++) {
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after each sleep, so a stop ends the loop within about 60 ms.
                if (!running) {
                    break;
                }

                percentView.setProgress(progress);
            }

            if (running) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Holder kept as each row's tag, so stepRunnable can reach an earlier row's widgets through
     * itemViews.
     */
    public final class BoostItemHolder {
        public ProgressBar progressBar;
        public TextView textView;
        public ImageView imageView;
    }
}
