/*
 * Runs a staged Wi-Fi boost screen: a rocket slides up and its flame pulses, while a runnable on
 * the main looper adds one status row every 600 to 999 ms to a scrolling list and ticks off the
 * previous row as each new one appears. After the eighth row, which is blank, the next run ticks
 * the last labelled row, stops the steps and sends the rocket off the top. When that exit
 * animation ends, the connected access point's SSID and the current time go into Prefs, and the
 * host activity gets onResult. onStart starts both animations and the steps, and onStop cancels
 * them; stepIndex is never reset, so a restart carries on from the same row.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.listener.BoostResultListener;
import com.obnelio.wifi.manager.AnimationEndListener;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WifiBoostFragment extends BaseFragment {
    /**
     * Number of rows added so far, which is also the index of the next row; runs at 0 to 7 each
     * add a row, and the run that finds it at 8 finishes the boost.
     */
    private int stepIndex;
    /**
     * Row views in the order they were added, each tagged with its ViewHolder; index i is the row
     * added when stepIndex was i.
     */
    private List<View> views;
    private LinearLayout actionLayout;
    private ScrollView scrollView;
    private BoostResultListener resultListener;
    private LinearLayout rocketLayout;
    private ImageView rocketFire;
    /**
     * The slide-in followed by the endlessly repeating flame pulse; because the pulse never ends,
     * isRunning stays true until the set is cancelled.
     */
    private AnimatorSet animatorSet;
    /**
     * The fly-off animation built by playExitAnimation, kept in a field so onStop can cancel it
     * mid-flight.
     */
    private ObjectAnimator exitAnimator;

    /**
     * Bound to the main looper, so every step runs on the UI thread, where rows are inflated and
     * added.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("run");
            // Finish branch, reached on the run after the blank row at index 7 was added, that is
            // at stepIndex 8. Row 6 was not ticked by the branch below, because that branch skips
            // stepIndex 7, so it is ticked here with the point icon. The boost then completes and
            // no further run is posted.
            if(stepIndex > 7 && views != null && views.size() > 7 && views.get(7) != null){
                ViewHolder holder = (ViewHolder) views.get(6).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.point_ico));
                completeBoost();
                return;
            }
            if (views != null && views.size() > 0) {
                // Ticks off the row added by the previous run: the spinner is hidden, the text
                // takes the list colour and the icon is shown. At stepIndex 7 the previous row (6)
                // is left spinning next to the blank row and is ticked in the finish branch
                // instead.
                if(stepIndex != 0 && views.get(stepIndex - 1) != null && stepIndex != 7){
                    ViewHolder holder = (ViewHolder) views.get(stepIndex - 1).getTag();
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.textView.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            }
            // Each run inflates a fresh row and stores its ViewHolder as the view's tag, so a
            // later run can reach it with getTag.
            View itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
            ViewHolder holder = new ViewHolder();
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pr_loading);
            holder.textView = (TextView) itemView.findViewById(R.id.tv_loading);
            holder.imageView = (ImageView) itemView.findViewById(R.id.iv_loading);
            itemView.setTag(holder);
            views.add(itemView);
            // Indices 0 to 6 pick the label for each stage. Any other index, in practice 7, gives
            // a row with all three views hidden, which shows as an empty line just before the
            // finish.
            if(stepIndex == 0){
                holder.textView.setText(getResources().getString(R.string.getting_wifi_module));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }
            else if(stepIndex == 1){
                holder.textView.setText(getResources().getString(R.string.checking_wifi_drive_info));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }
            else if(stepIndex == 2){
                holder.textView.setText(getResources().getString(R.string.loading_wifi_driver));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }
            else if(stepIndex == 3){
                holder.textView.setText(getResources().getString(R.string.optimizing_wifi_setting));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }
            else if(stepIndex == 4){
                holder.textView.setText(getResources().getString(R.string.boosting_wifi_devices));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }
            else if(stepIndex == 5){
                holder.textView.setText(getResources().getString(R.string.removing_junk_files));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }
            else if(stepIndex == 6){
                holder.textView.setText(getResources().getString(R.string.boosting_wifi_speed));
                holder.textView.setTextColor(getResources().getColor(R.color.newscolor));
            }else{
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.textView.setVisibility(View.INVISIBLE);
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            actionLayout.addView(itemView);
            // Scrolling to the bottom keeps the newest row in sight once the list is taller than
            // the scroll view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            stepIndex++;
            // Removing any pending copy before posting keeps at most one step queued, so a second
            // post, such as one from onStart, cannot double the pace.
            stopSteps();
            Random random = new Random();
            // nextInt(400) returns 0 to 399, so the next row follows after 600 to 999 ms.
            handler.postDelayed(this, random.nextInt(400) + 600);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        views = new ArrayList<View>();
        // The host activity is cast directly, so hosting this fragment in an activity that does
        // not implement BoostResultListener throws a ClassCastException here.
        resultListener = (BoostResultListener) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the views looked up by initView are already set when the
        // animations use them.
        startRocketAnimation();
        handler.post(stepRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        if (exitAnimator != null && exitAnimator.isRunning()) {
            // Without its end listener, so the cancel reports nothing; onStart plays the exit again.
            exitAnimator.removeAllListeners();
            exitAnimator.cancel();
        }
        stopSteps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View initView() {
        Logger.log("initView");
        // Inflated without a parent; the returned view is attached to the container by the
        // fragment machinery.
        View view = View.inflate(getContext(), R.layout.layout_wifiboost_fragment, null);
        actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
        rocketLayout = (LinearLayout) view.findViewById(R.id.rocket_layout);
        rocketFire = (ImageView) view.findViewById(R.id.rocket_fire);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        return view;
    }

    private void completeBoost() {
        // The queued step is removed before the fly-off starts, so no further row is added behind
        // the departing rocket.
        stopSteps();
        playExitAnimation();
    }

    private void stopSteps() {
        try {
            // removeCallbacks drops every pending post of stepRunnable on this handler.
            handler.removeCallbacks(stepRunnable);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    private void startRocketAnimation() {
        animatorSet = new AnimatorSet();
        rocketFire.setPivotY(rocketFire.getY());
        // Moves the rocket layout's y from 240 dp plus its own height down to its current y plus
        // 44 dp plus the status bar height, over 500 ms and slowing at the end. For example, at 2
        // px per dp and a 200 px tall layout, it starts at 480 + 200 = 680 px.
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(rocketLayout, "y", DimenUtils.dpToPx(getContext(), 240.0F) + rocketLayout.getHeight(), rocketLayout.getY() + DimenUtils.dpToPx(getContext(), 44.0F) + DimenUtils.getStatusBarHeight(getContext()));
        slideInAnimator.setDuration(500);
        slideInAnimator.setInterpolator(new DecelerateInterpolator());
        // Squashes the flame to half height and back once per second, repeating forever;
        // playSequentially starts it only after the slide-in has finished.
        ObjectAnimator flameAnimator = ObjectAnimator.ofFloat(rocketFire, "scaleY", 1f, 0.5f, 1f);
        flameAnimator.setDuration(1000);
        flameAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.playSequentially(slideInAnimator, flameAnimator);
        animatorSet.start();
    }

    private void playExitAnimation() {
        // Without this cancel, the flame loop would keep running during the fly-off.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Ends at minus the layout's height, so its bottom edge reaches the parent's top and it is
        // fully out of view; a 300 px tall rocket ends at y = -300.
        exitAnimator = ObjectAnimator.ofFloat(rocketLayout, "y", rocketLayout.getY(), -rocketLayout.getHeight());
        exitAnimator.setDuration(1000);
        exitAnimator.setInterpolator(new AccelerateInterpolator());
        exitAnimator.start();
        // Added after start() but still in time, because the 1000 ms animation ends later. onStop
        // removes it before cancelling, so it runs only when the rocket has flown off.
        exitAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log("start result fragment");
                if (resultListener != null) {
                    Logger.log("not null");
                    ConnectAccessPoint accessPoint = ZoomyWifiManager.getInstance(getContext()).getConnectedAccessPoint();
                    Prefs.put("last_boost_ssid", accessPoint.getSsid());
                    Prefs.put("last_boost_time", System.currentTimeMillis());
                    resultListener.onResult("", "", false);
                }

            }
        });
    }

    /**
     * References to one row's views, kept in that row's tag so later steps can change the row
     * without looking its views up again.
     */
    public final class ViewHolder {
        public ProgressBar progressBar;
        public TextView textView;
        public ImageView imageView;
    }
}
