/*
 * Plays a timed check sequence and then asks BoostActivity to show a result. onStart resets state
 * and starts a 2000 ms scale animation on the icon. When it ends, stepRunnable adds check rows on
 * the main handler every 600–999 ms, while progressRunnable fills the circle from 0 to 100 on a
 * background thread. The two paths finish independently, setting checkDone and resultReady, and
 * startFadeOutIfReady waits for both before fading the icon over 3000 ms and calling showResult.
 * The running flag, set in onStart and cleared in onStop, ends the background loop and blocks the
 * result call after a stop.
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
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.view.CirclePercentView;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostCheckFragment extends BaseFragment {


    private ImageView iconView;
    private TextView statusText;
    private CirclePercentView progressView;

    private ObjectAnimator fadeAnimator;
    private ObjectAnimator scaleAnimator;

    /**
     * Cast in onCreate, so the host must be a BoostActivity or a ClassCastException is thrown.
     */
    private BoostActivity activity;
    /**
     * Message 0 comes from progressRunnable when its loop completes and marks the result as ready.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                resultReady = true;
                startFadeOutIfReady();
            }
        }
    };
    /**
     * Set when stepRunnable has finished all rows; resultReady is set when the progress loop
     * completes. Both are reset in onStart.
     */
    private boolean checkDone = false;
    private boolean resultReady = false;
    private ScrollView scrollView;
    /**
     * Written on the main thread in onStart and onStop, and read by progressRunnable on its
     * background thread to end the loop early.
     */
    private boolean running = false;
    /**
     * Counts the rows added by stepRunnable; onStart does not reset it, so once it is above 5 any
     * later run goes straight to the finishing branch.
     */
    private int step;
    private List<View> itemViews;
    private LinearLayout itemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews();
    }

    private View initViews() {
        View rootView = View.inflate(getContext(), R.layout.layout_fragment_boost, null);
        itemLayout = (LinearLayout) rootView.findViewById(R.id.rl_check);
        iconView = (ImageView) rootView.findViewById(R.id.iv_secIcon);
        statusText = (TextView) rootView.findViewById(R.id.tv_text);
        scrollView = (ScrollView) rootView.findViewById(R.id.boost_wifi_scrollview);
        progressView = (CirclePercentView) rootView.findViewById(R.id.cir_view);
        statusText.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemViews = new ArrayList<>();
        activity = (BoostActivity) getActivity();
    }


    /**
     * Stops further step runs and records the checks as done; the fade starts here if the progress
     * loop has already finished.
     */
    private void markChecksFinished() {
        handler.removeCallbacks(stepRunnable);
        checkDone = true;
        startFadeOutIfReady();
    }

    /**
     * Runs only when both flags are set, so whichever of markChecksFinished or message 0 arrives
     * second starts the 3000 ms fade. When the fade ends, progress resets and BoostActivity shows
     * the result for the current point's name, unless onStop cancelled the fade.
     */
    private void startFadeOutIfReady() {
        // Either side can arrive second: rows finish after six delays, 3.6 to 6.0 s after the
        // scale ends, while progress completes after about 5.05 s.
        if (resultReady && checkDone) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView, alpha);
            fadeAnimator.setDuration(3000);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.start();
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Cancelling an animator still calls onAnimationEnd, so this check keeps a
                    // fade cancelled in onStop from calling showResult.
                    if (!running) {
                        return;
                    }
                    progressView.setProgress(0);
                    activity.showResult(0, ZoomyWifiManager.getInstance(getContext()).getConnectedAccessPoint().getName());
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        running = true;
        progressView.setProgress(0);
        startScaleAnimation();
        // Clearing the flags after starting the animation still comes before anything can set
        // them, since rows and progress begin only when the 2000 ms scale ends.
        resultReady = false;
        checkDone = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        running = false;
        cancelAnimations();
        cancelCallbacks();
        // A progressRunnable still sleeping sees running as false at its next check and exits
        // without sending message 0.
        progressView.setProgress(0);
    }

    private void startScaleAnimation() {
        // Scales the icon linearly from 0 to 2.5 times its size over 2000 ms.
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
        cancelCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        cancelCallbacks();
    }


    /**
     * Removes pending step runs and a queued message 0; the progress thread is not interrupted and
     * stops only through running.
     */
    private void cancelCallbacks() {
        try {
            handler.removeCallbacks(stepRunnable);
            handler.removeMessages(0);
        } catch (Exception e) {
            Logger.log(e);
        }

    }


    /**
     * Runs off the main thread: 101 iterations of 50 ms, about 5.05 s in total, setting progress 0
     * to 100. Message 0 is sent only when the loop completed, not when running went false.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < 101; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt only cuts that sleep short; the loop carries on to the next
                    // iteration.
                    e.printStackTrace();
                }
                if (!running) {
                    break;
                }
                progressView.setProgress(i);
            }
            if (running) {
                handler.sendEmptyMessage(0);
            }
        }
    };


    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("run");
            // step above 5 means rows 0 to 5 exist; row 5 is blank, so the spinner of row 4
            // (setup) is finished here and the checks are marked done.
            if (step > 5 && itemViews != null && itemViews.size() > 5 && itemViews.get(5) != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) itemViews.get(4).getTag();
                itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                itemViewHolder.icon.setVisibility(View.VISIBLE);
                itemViewHolder.icon.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.point_ico));
                markChecksFinished();
            } else {
                // Skipped at step 5, so row 4 keeps its spinner while the blank row is added and
                // is finished one run later, keeping its blue label.
                if (itemViews != null && itemViews.size() > 0 && step != 0 && itemViews.get(step - 1) != null && step != 5) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) itemViews.get(step - 1).getTag();
                    itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    itemViewHolder.label.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                    itemViewHolder.icon.setVisibility(View.VISIBLE);
                }
                View view = LayoutInflater.from(AppContext.get())
                        .inflate(R.layout.layout_autoconnect_dialog_item, null);
                ItemViewHolder itemViewHolder = new ItemViewHolder();
                itemViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
                itemViewHolder.label = (TextView) view.findViewById(R.id.tv_loading);
                itemViewHolder.icon = (ImageView) view.findViewById(R.id.iv_loading);
                view.setTag(itemViewHolder);
                itemViews.add(view);
                if (step == 0) {
                    itemViewHolder.label.setText(getResources().getString(R.string.fraudwifi));
                    itemViewHolder.label.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (step == 1) {
                    itemViewHolder.label.setText(getResources().getString(R.string.dns));
                    itemViewHolder.label.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (step == 2) {
                    itemViewHolder.label.setText(getResources().getString(R.string.arp));
                    itemViewHolder.label.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (step == 3) {
                    itemViewHolder.label.setText(getResources().getString(R.string.encry));
                    itemViewHolder.label.setTextColor(getResources().getColor(R.color.blueColor));
                } else if (step == 4) {
                    itemViewHolder.label.setText(getResources().getString(R.string.setup));
                    itemViewHolder.label.setTextColor(getResources().getColor(R.color.blueColor));
                } else {
                    itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    itemViewHolder.label.setVisibility(View.INVISIBLE);
                    itemViewHolder.icon.setVisibility(View.INVISIBLE);
                }

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , DimenUtils.dpToPx(AppContext.get(), 40));
                itemLayout.addView(view, params);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                step++;
                // Keeps a single pending run. A queued message 0 stays.
                handler.removeCallbacks(this);
                Random random = new Random();
                // nextInt(400) plus 600 schedules the next row 600 to 999 ms later.
                handler.postDelayed(this, random.nextInt(400) + 600);
            }
        }
    };


    /**
     * Views of one check row, stored as the row's tag so stepRunnable can reach them through
     * getTag.
     */
    public final class ItemViewHolder {
        public TextView label;
        public ProgressBar progressBar;
        public ImageView icon;
    }
}
