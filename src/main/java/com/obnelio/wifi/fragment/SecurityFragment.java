/*
 * Plays a staged network security check as a growing list. A repeating runnable adds one row at a
 * time to a scroll container every 600 to 999 ms and marks the previous row done. After five
 * labelled rows and one blank row, it finishes the last check and reports to the host activity.
 * The runnable, the icon animation and the water view start in onStart and stop in onStop, while
 * the row counter and the row list persist across restarts. The result reaches the host activity
 * through BoostResultListener, together with the connected SSID.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.listener.BoostResultListener;
import com.obnelio.wifi.view.WaterAnimationView;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SecurityFragment extends BaseFragment {
    private LinearLayout itemContainer;
    private ImageView securityIcon;
    private Context appContext;
    private List<View> itemViews;
    private WaterAnimationView waterAnimView;
    private ObjectAnimator iconAnimator;
    private ScrollView scrollView;
    /**
     * Index of the next row to add: 0 to 4 are labelled checks, 5 is a blank spacer, and 6 means
     * the sequence is finished.
     */
    private int itemIndex;
    /**
     * Main-looper handler that queues addItemTask; cancelTask removes its pending copies.
     */
    private Handler uiHandler=new Handler(Looper.getMainLooper());
    private BoostResultListener resultCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    private View createView() {
        View mainView=View.inflate(getContext(), R.layout.layout_fragment_security,null);
        itemContainer= (LinearLayout) mainView.findViewById(R.id.rl_security);
        securityIcon= (ImageView) mainView.findViewById(R.id.iv_secIcon);
        waterAnimView= (WaterAnimationView) mainView.findViewById(R.id.sec_anim);
        scrollView= (ScrollView) mainView.findViewById(R.id.security_scrollview);
        // Three ripple colours are given to the water view before onStart starts it.
        waterAnimView.setColors(getResources().getColor(R.color.ripplestart),getResources().getColor(R.color.rippleexcessive),getResources().getColor(R.color.rippleend));
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemViews=new ArrayList<>();
        // The host activity must implement BoostResultListener, or this cast throws; the reference
        // is kept for reportResult.
        resultCallback= (BoostResultListener) getActivity();
        appContext=getActivity().getApplicationContext();
    }

    private void reportResult() {
        // Stops further rows before reporting; the call passes an empty first argument, the
        // connected SSID and false.
        cancelTask();
        if (resultCallback!=null){
            resultCallback.onResult("",ZoomyWifiManager.getInstance(appContext).getConnectedAccessPoint().getSsid(),false);
        }
    }

    private void cancelTask(){
        try {
            // Removes every pending copy of addItemTask; any exception is logged, not rethrown.
            uiHandler.removeCallbacks(addItemTask);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        waterAnimView.start();
        startIconAnimation();
        // itemIndex and itemViews are not reset, so a restart resumes the sequence; once it is
        // finished, a restart reports the result again.
        uiHandler.post(addItemTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        waterAnimView.stop();
        stopIconAnimation();
        cancelTask();
    }

    private void startIconAnimation() {
        // Rocks the icon between 0 and 5 degrees and back, 3 s each way, at constant speed.
        iconAnimator = ObjectAnimator.ofFloat(securityIcon, "rotation", 0f, 5f);
        iconAnimator.setDuration(3000L);
        iconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        iconAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.start();
    }

    private void stopIconAnimation(){
        if (iconAnimator !=null&& iconAnimator.isRunning()){
            iconAnimator.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iconAnimator !=null&& iconAnimator.isRunning()){
            iconAnimator.cancel();
        }
        cancelTask();
    }

    private Runnable addItemTask=new Runnable() {
        @Override
        public void run() {
            Logger.log("run");
            // All check items shown: finish the last one and report the result
            if (itemIndex>5&&itemViews!=null&&itemViews.size()>5&&itemViews.get(5)!=null){
                WifiItemHolder holder= (WifiItemHolder) itemViews.get(4).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.point_ico));
                reportResult();
                return;
            }
            // Finishes the row added by the previous run by hiding its spinner, recolouring its
            // text and showing its icon. This is skipped on the first run and when itemIndex is 5,
            // so row 4 keeps spinning until the final run.
            if (itemViews!=null&&itemViews.size()>0&&itemIndex!=0&&itemViews.get(itemIndex-1)!=null&& itemIndex !=5) {
                WifiItemHolder holder = (WifiItemHolder) itemViews.get(itemIndex -1).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusText.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            // Each run inflates a row, stores its views in a holder set as the tag so later runs
            // can restyle them, and appends it to itemViews.
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
            final WifiItemHolder holder = new WifiItemHolder();
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
            holder.statusText = (TextView) view.findViewById(R.id.tv_loading);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iv_loading);
            view.setTag(holder);
            itemViews.add(view);
            if (itemIndex ==0){
                holder.statusText.setText(getResources().getString(R.string.fraudwifi));
                holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
            }else if (itemIndex ==1){
                holder.statusText.setText(getResources().getString(R.string.dns));
                holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
            }else if (itemIndex ==2){
                holder.statusText.setText(getResources().getString(R.string.arp));
                holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
            }else if (itemIndex ==3){
                holder.statusText.setText(getResources().getString(R.string.encry));
                holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
            }else if (itemIndex ==4){
                holder.statusText.setText(getResources().getString(R.string.setup));
                holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
            }else{
                // Index 5 adds a blank spacer row with all three views invisible.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }
            itemContainer.addView(view);
            // Scrolls to the bottom so the newest row is in view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            itemIndex++;
            // Clearing pending copies first leaves a single queued run, even if onStart has also
            // posted one.
            cancelTask();
            Random random=new Random();
            // The next run comes 600 to 999 ms later, since nextInt(400) yields 0 to 399.
            uiHandler.postDelayed(this,random.nextInt(400)+600);
        }
    };


    /**
     * Tag object for each row, holding the three views that later runs restyle.
     */
    public final class WifiItemHolder {
        public ProgressBar progressBar;
        public TextView statusText;
        public ImageView statusIcon;
    }
}
