/*
 * Plays a signal-boost scan screen and tells BoostActivity when it ends. onStart resets state and
 * starts a 2000 ms pulse of the signal icon. When the pulse ends, addItemRunnable adds four check
 * rows on the main thread at random intervals, while progressRunnable fills the percent circle
 * from a background thread over about four seconds. Each path sets its own flag, scanFinished or
 * progressDone, then calls startCompleteAnimation, which fades the icon and calls showResult only
 * once both flags are set. onStop and onDestroy cancel the animators and pending callbacks, and
 * onStop also clears scanRunning so the background loop exits.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostSinalFragment extends BaseFragment {

    private ObjectAnimator pulseAnimator, completeAnimator;
    private ImageView signalIcon;
    private CirclePercentView percentView;
    private TextView statusText;
    private ScrollView checkScrollView;
    /**
     * Cast from getActivity in onCreate, so the host must be a BoostActivity.
     */
    private BoostActivity hostActivity;
    /**
     * Index of the next row to add; onStart resets neither it nor itemViews.
     */
    private int itemIndex;
    private Handler uiHandler;
    private LinearLayout itemContainer;
    private List<View> itemViews;
    /**
     * Bound to the same view as checkScrollView; addItemRunnable scrolls it to the bottom after
     * each row.
     */
    private ScrollView listScrollView;
    private boolean scanFinished = false; // set once all check items have been shown
    private boolean progressDone = false; // set once the progress circle has completed
    /**
     * Written on the main thread and read by progressRunnable on its background thread between
     * sleeps.
     */
    private boolean scanRunning = false; // whether the progress circle may still advance


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    private View createView() {
        View view = View.inflate(getContext(), R.layout.layout_fragment_singal, null);
        itemContainer = (LinearLayout) view.findViewById(R.id.rl_check);
        signalIcon = (ImageView) view.findViewById(R.id.iv_secIcon);
        statusText = (TextView) view.findViewById(R.id.tv_text);
        checkScrollView = (ScrollView) view.findViewById(R.id.boost_check_scrollview);
        percentView = (CirclePercentView) view.findViewById(R.id.cir_view);
        listScrollView = (ScrollView) view.findViewById(R.id.boost_check_scrollview);

        statusText.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so both the row steps and message 0 from the background loop
        // run on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 means the progress loop reached 100.
                if (msg.what == 0) {
                    progressDone = true;
                    startCompleteAnimation();
                }
            }
        };
        itemViews = new ArrayList<>();
        hostActivity = (BoostActivity) getActivity();

    }

    /**
     * Removes any pending row step before marking the scan finished.
     */
    private void finishScan() {
        uiHandler.removeCallbacks(addItemRunnable);
        scanFinished = true;
        startCompleteAnimation();
    }

    /**
     * Runs only once both progressDone and scanFinished are set, so whichever of the two finishes
     * second starts the 3000 ms fade. At the end, progress is reset and the result is reported,
     * unless the fade was cancelled.
     */
    private void startCompleteAnimation() {
        if (progressDone && scanFinished) {
            PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            completeAnimator = ObjectAnimator.ofPropertyValuesHolder(signalIcon, propertyAlpha);
            completeAnimator.setDuration(3000);
            completeAnimator.setInterpolator(new LinearInterpolator());
            completeAnimator.start();
            // cancel() calls onAnimationCancel before onAnimationEnd, so this flag keeps a
            // cancelled fade from resetting progress or reporting a result.
            completeAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (cancelled) return;
                    percentView.setProgress(0);
                    hostActivity.showResult(1,"");
                }
            });
        }
    }

    /**
     * Drops pending row steps and any queued message 0; an exception here is only logged.
     */
    private void cancelCallbacks() {
        try {
            uiHandler.removeCallbacks(addItemRunnable);
            uiHandler.removeMessages(0);
        } catch (Exception ex) {
            Logger.warn(ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Progress and both flags are reset before the pulse, so a restarted screen again waits
        // for both paths.
        scanRunning = true;
        percentView.setProgress(0);
        startPulseAnimation();
        progressDone = false;
        scanFinished = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Order matters: cancelling the pulse runs its end callback, which posts addItemRunnable
        // and starts progressRunnable, so the cancelCallbacks after it removes that posted step.
        stopAnimations();
        cancelCallbacks();

        // The background loop sees this on its next 40 ms step and breaks out without sending
        // message 0.
        scanRunning = false;
        percentView.setProgress(0);
    }

    private void startPulseAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 2.5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 2.5f);
        // Icon grows from zero to 2.5 times its size over 2000 ms.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(signalIcon, scaleX, scaleY);
        pulseAnimator.setDuration(2000);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.start();
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                statusText.setVisibility(View.VISIBLE);
                uiHandler.post(addItemRunnable);
                BackgroundExecutor.execute(progressRunnable);
            }
        });
    }

    private void stopAnimations() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) pulseAnimator.cancel();
        if (completeAnimator != null && completeAnimator.isRunning()) completeAnimator.cancel();
        cancelCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (completeAnimator != null && completeAnimator.isRunning()) completeAnimator.cancel();
        if (pulseAnimator != null && pulseAnimator.isRunning()) pulseAnimator.cancel();
        cancelCallbacks();
    }


    /**
     * Runs 101 steps of 40 ms, about 4040 ms, setting progress from 0 to 100; an interrupt is
     * printed and the loop carries on.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Advance the progress circle step by step until done or stopped
            for (int i = 0; i < 101; i++) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (scanRunning) percentView.setProgress(i);
                else break;
            }

            // Sent only when the loop completed, not when it broke early.
            if (scanRunning) uiHandler.sendEmptyMessage(0);

        }
    };

    /**
     * Each run finishes the previous row, adds the next one and reposts itself. Runs at itemIndex
     * 0–3 add the calibration, module, optional and network rows, and the run at itemIndex 4
     * finishes. With the first run immediate and four gaps of 600–1199 ms, rows end after
     * 2400–4796 ms, so either this or the progress loop may finish second.
     */
    private Runnable addItemRunnable = new Runnable() {
        @Override
        public void run() {

            // All items shown: mark the last one as done and finish
            if (itemIndex > 3 && itemViews != null && itemViews.size() > 3 && itemViews.get(3) != null) {
                ItemHolder itemHolder = (ItemHolder) itemViews.get(3).getTag();
                itemHolder.progressBar.setVisibility(View.INVISIBLE);
                itemHolder.iconView.setVisibility(View.VISIBLE);
                Logger.debug("connected");
                itemHolder.iconView.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.point_ico));
                finishScan();
                return;
            }

            // setUp the previous item view
            if (itemViews != null && itemViews.size() > 0 && itemIndex != 0 && itemViews.get(itemIndex - 1) != null) {
                ItemHolder itemHolder = (ItemHolder) itemViews.get(itemIndex - 1).getTag();
                itemHolder.progressBar.setVisibility(View.INVISIBLE);

                itemHolder.statusText.setTextColor(getResources().getColor(R.color.colorWifiListBody));

                itemHolder.iconView.setVisibility(View.VISIBLE);
            }


            // init the item view
            View item = LayoutInflater.from(AppContext.get()).inflate(R.layout.layout_autoconnect_dialog_item, null);
            ItemHolder itemHolder = new ItemHolder();
            itemHolder.progressBar = (ProgressBar) item.findViewById(R.id.pr_loading);
            itemHolder.statusText = (TextView) item.findViewById(R.id.tv_loading);
            itemHolder.iconView = (ImageView) item.findViewById(R.id.iv_loading);
            item.setTag(itemHolder);
            itemViews.add(item);
            if (itemIndex == 0) {
                itemHolder.statusText.setText(getResources().getString(R.string.calibration));
                itemHolder.statusText.setTextColor(getResources().getColor(R.color.blueColor));
            } else if (itemIndex == 1) {
                itemHolder.statusText.setText(getResources().getString(R.string.module));
                itemHolder.statusText.setTextColor(getResources().getColor(R.color.blueColor));
            } else if (itemIndex == 2) {
                itemHolder.statusText.setText(getResources().getString(R.string.optional));
                itemHolder.statusText.setTextColor(getResources().getColor(R.color.blueColor));

            } else if (itemIndex == 3) {
                itemHolder.statusText.setText(getResources().getString(R.string.network));
                itemHolder.statusText.setTextColor(getResources().getColor(R.color.blueColor));

            }
            // Only four rows reach the container, because at itemIndex 4 the check at the top
            // returns first.
            if (itemIndex < 4) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(AppContext.get(), 40));
                itemContainer.addView(item, layoutParams);
            }
            listScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            itemIndex++;
            // Removing first leaves at most one pending copy before the next delay of 600–1199 ms.
            uiHandler.removeCallbacks(this);
            Random random = new Random();
            uiHandler.postDelayed(this, random.nextInt(600) + 600);
        }
    };

    /**
     * Holds one row's spinner, label and icon; it is stored as the row view's tag so later runs
     * can update that row.
     */
    public final class ItemHolder {
        public ProgressBar progressBar;
        public TextView statusText;
        public ImageView iconView;
    }

}
