/*
 * Runs a timed signal check screen on the main-thread handler. itemAdder adds four labelled check
 * rows one by one at random 600 to 1199 ms intervals and marks each earlier row done; after the
 * fourth row it hands over to signalLevelUpdater, which steps the wifi icon through four levels at
 * 400 ms each. When the levels are done, finishSignalCheck cancels the water cup controller,
 * reports to the host activity's BoostResultListener and stores the connected network's SSID and
 * the current time in Prefs. onStart sets up the water cup and ripple animations and posts the
 * first itemAdder run, and onStop removes both runnables and stops the animations. itemCount and
 * signalLevel are never reset, so a later onStart continues from where the check stopped.
 */
package com.obnelio.wifi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.listener.BoostResultListener;
import com.obnelio.wifi.view.WaterAnimationView;
import com.obnelio.wifi.view.WaterCupview;
import com.obnelio.wifi.view.WaterCupController;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Signal Fragment
 */
public class SingalFragment extends BaseFragment {

    /**
     * Widgets of one check row, stored as the row view's tag so the runnables can reach a row's
     * spinner, label and icon later through getTag.
     */
    public final class SignalItemHolder{
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }
    /**
     * Rows in creation order, so the row added when itemCount was i sits at index i; the list is
     * created in onCreate.
     */
    private List<View> itemViews;

    private LinearLayout itemContainer;
    private ImageView rotationIcon;
    private ImageView signalIcon;
    private WaterCupview waterCup;
    private ScrollView scrollView;
    private WaterAnimationView waveAnimation;
    private WaterCupController waterCupController;
    /**
     * Main-looper handler that queues both runnables, so every view change they make runs on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The host activity, cast in onCreate; an activity that doesn't implement BoostResultListener
     * makes that cast throw ClassCastException.
     */
    private BoostResultListener hostCallback;
    /**
     * Rows added so far, 0 to 4; it picks the next row's label and, once above 3, ends the row
     * phase.
     */
    private int itemCount;
    /**
     * Initial fill of the water cup in percent; setupWaterCup turns 10 into a ratio of 0.1.
     */
    private int waterLevel = 10;
    /**
     * Next icon frame to show, 0 to 3; at 4 the check finishes.
     */
    private int signalLevel;

    // Steps the wifi icon through its signal levels, then finishes the check
    private Runnable signalLevelUpdater = new Runnable() {
        @Override
        public void run() {
            // Starting from 0, runs show frames 0 through 3, 400 ms apart, and the fifth run,
            // about 1.6 s after the first, finishes the check.
            if (signalLevel > 3) {
                finishSignalCheck();
            } else {
                switch (signalLevel) {
                    case 0:
                        signalIcon.setImageDrawable(getResources().getDrawable(R.drawable.wifi_0)); break;
                    case 1:
                        signalIcon.setImageDrawable(getResources().getDrawable(R.drawable.wifi_30)); break;
                    case 2:
                        signalIcon.setImageDrawable(getResources().getDrawable(R.drawable.wifi_60)); break;
                    case 3:
                        signalIcon.setImageDrawable(getResources().getDrawable(R.drawable.wifi_100)); break;
                }signalLevel++;
                // Removes any other queued copy of this runnable first, so only the reposted one
                // stays pending and the 400 ms steps can't double up.
                stopSignalUpdates();
                handler.postDelayed(this,400);
            }
        }
    };
    // Adds one check item at a time; after the fourth item the signal level animation starts
    private Runnable itemAdder = new Runnable() {
        @Override
        public void run() {
            // Fifth run (itemCount 4): rows 0 to 3 exist, so instead of adding a row it marks the
            // last row done with the point icon and switches to the signal level phase.
            if(itemCount>3&&itemViews!=null&&itemViews.size()>3&&itemViews.get(3)!=null) {
                SignalItemHolder signalItemHolder=(SignalItemHolder)itemViews.get(3).getTag();
                signalItemHolder.progressBar.setVisibility(View.INVISIBLE);
                signalItemHolder.icon.setVisibility(View.VISIBLE);
                Logger.debug("connected");
                signalItemHolder.icon.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.point_ico));
                // Cancels any queued itemAdder run and posts the first signalLevelUpdater run,
                // which shows frame 0 with no delay.
                restartTasks();
            }else {
                // Marks the previous row done: spinner hidden, label in the body color, icon
                // shown. Skipped on the first run, when itemCount is 0 and no row exists yet.
                if (itemViews != null && itemViews.size() > 0 &&itemCount!=0 && itemViews.get(itemCount-1) != null) {
                    SignalItemHolder signalItemHolder=(SignalItemHolder)itemViews.get(itemCount-1).getTag();
                    signalItemHolder.progressBar.setVisibility(View.INVISIBLE);
                    signalItemHolder.label.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                    signalItemHolder.icon.setVisibility(View.VISIBLE);

                }

                        // Builds the next row and stores it in itemViews right away, so the next
                        // run finds it at index itemCount.
                        View view = LayoutInflater.from(AppContext.get()).inflate(R.layout.layout_autoconnect_dialog_item, null);
                        SignalItemHolder signalItemHolder = new SignalItemHolder();
                        signalItemHolder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
                        signalItemHolder.label = (TextView) view.findViewById(R.id.tv_loading);
                        signalItemHolder.icon= (ImageView) view.findViewById(R.id.iv_loading);
                        view.setTag(signalItemHolder);
                        itemViews.add(view);
                        // The label follows the row's position: 0 calibration, 1 module, 2
                        // optional, 3 network, all in the newscolor highlight; later runs recolor
                        // rows 0 to 2 to the body color.
                        if(itemCount==0) {
                            signalItemHolder.label.setText(getResources().getString(R.string.calibration));
                            signalItemHolder.label.setTextColor(getResources().getColor(R.color.newscolor));
                        }else if(itemCount==1){
                            signalItemHolder.label.setText(getResources().getString(R.string.module));
                            signalItemHolder.label.setTextColor(getResources().getColor(R.color.newscolor));
                        }else if(itemCount==2){
                            signalItemHolder.label.setText(getResources().getString(R.string.optional));
                            signalItemHolder.label.setTextColor(getResources().getColor(R.color.newscolor));
                        }else if(itemCount==3){
                            signalItemHolder.label.setText(getResources().getString(R.string.network));
                            signalItemHolder.label.setTextColor(getResources().getColor(R.color.newscolor));
                        }
                        if(itemCount<4)
                        itemContainer.addView(view);
                        // Scrolling to the bottom keeps the newest row in view as the list grows.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        itemCount++;
                        stopItemAdding();
                        Random r = new Random();
                        // nextInt(600) yields 0 to 599, so the next run comes 600 to 1199 ms
                        // later.
                        handler.postDelayed(this, r.nextInt(600) + 600);

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createSignalView();
    }

    private View createSignalView() {
        View view = View.inflate(getContext(), R.layout.layout_fragment_sinal, null);
        itemContainer=(LinearLayout)view.findViewById(R.id.rl_sinal);
        rotationIcon=(ImageView)view.findViewById(R.id.iv_rotation);
        waveAnimation=(WaterAnimationView)view.findViewById(R.id.sinal_anim);
        signalIcon=(ImageView)view.findViewById(R.id.iv_wifi_add);
        waterCup=(WaterCupview)view.findViewById(R.id.iv_water);
        scrollView=(ScrollView)view.findViewById(R.id.sinal_scrollview);
        waveAnimation.setColors(getResources().getColor(R.color.ripplestart),getResources().getColor(R.color.rippleexcessive),getResources().getColor(R.color.rippleend));
        return view;
    }


    /**
     * Called from each onStart: sets the cup to 10% fill with visible waves and starts a new
     * WaterCupController on it, which onStop and finishSignalCheck cancel.
     */
    private void setupWaterCup() {
        waterCup.setWaterLevelRatio(waterLevel/100f);
        waterCup.setBallBackgroudColor(0);
        waterCup.setShowWave(true);
        waterCup.setWaveColor(Color.parseColor("#FFDD43"), Color.parseColor("#FED22C"));
        waterCupController = new WaterCupController(waterCup);
        waterCupController.setAmplitude(55);
        waterCupController.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemViews = new ArrayList<>();
        hostCallback = (BoostResultListener) getActivity();
    }

    /**
     * Hands over from the row phase to the signal phase; removing itemAdder first keeps the two
     * runnables from running side by side.
     */
    private void restartTasks() {
        stopItemAdding();
        startSignalUpdates();
    }

    private void startSignalUpdates() {
        handler.post(signalLevelUpdater);
    }
    private void stopItemAdding() {
        try {
            handler.removeCallbacks(itemAdder);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }
    private void stopSignalUpdates() {
        try {
            handler.removeCallbacks(signalLevelUpdater);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The water cup, the ripple and the first row all start each time the fragment is started.
        setupWaterCup();
        waveAnimation.start();
        handler.post(itemAdder);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopSignalUpdates();
        waveAnimation.stop();
        stopItemAdding();
        waterCupController.cancel();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSignalUpdates();
    }

    /**
     * Ends the check once all four icon frames have shown: stops the runnable, cancels the water
     * cup controller, calls the host with empty strings and false, then records which network was
     * checked and when under the last_signal_ssid and last_signal_time keys. The ripple keeps
     * running until onStop.
     */
    private void finishSignalCheck() {
        stopSignalUpdates();
        waterCupController.cancel();
        ConnectAccessPoint apInfo = ZoomyWifiManager.getInstance(getContext()).getConnectedAccessPoint();
        if (null!=hostCallback)hostCallback.onResult("", "", false);
        Prefs.put("last_signal_ssid", apInfo.getSsid());
        Prefs.put("last_signal_time", System.currentTimeMillis());

    }


}
