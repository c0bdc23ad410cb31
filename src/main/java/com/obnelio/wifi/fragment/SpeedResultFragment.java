/*
 * Shows the outcome of a speed test and offers the other tools. onCreateView takes the speed and
 * its unit from the fragment arguments, puts a rating view in the ad area, starts an ad request
 * and fades the success text in over one second. When the fade ends, playSuccessAnimation moves
 * the success icon and text to their header places and pushes the top group up, and 100 ms later
 * showAdLayout slides the ad area in; if an ad arrives, appendAd swaps it in for the rating view
 * and logs impression and click events. The four tool tiles pass a feature number to the host
 * activity's FeatureListener, but only while a network is connected and the access point check
 * succeeded.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.myteam.tracking.Tracker;
import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.listener.FeatureListener;
import com.obnelio.wifi.manager.AnimationEndListener;
import com.obnelio.wifi.view.SpeedtestRatingView;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import hybrid.HybridAdPlacement;
import hybrid.AdView2;
import hybrid.AdLoader;
import hybrid.listener.AdClickListener;
import hybrid.listener.AdLoadListener;

/**
 * The fragment is itself the click listener of the four tool tiles; onClick tells them apart by
 * view id.
 */
public class SpeedResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Application context taken in onCreate, used for resources and to build the rating view.
     */
    private Context context;
    private ImageView successIcon;
    private LinearLayout successText;
    private ImageView afterSuccessIcon;
    private TextView afterSuccessText;
    private RelativeLayout animationLayout;
    private TextView speedText;
    private TextView speedExtraText;
    private TextView titleText;
    private LinearLayout adMainLayout;
    private RelativeLayout adLayout;
    /**
     * Host activity, cast in onCreate; openFeature checks it for null before use.
     */
    private FeatureListener listener;
    /**
     * Created in playSuccessAnimation, so it stays null until the fade has ended.
     */
    private AnimatorSet animatorSet;
    /**
     * Fade of the success text; its end listener starts playSuccessAnimation.
     */
    private ObjectAnimator fadeAnimator;
    private String successMessage;
    /**
     * Written by the ad load callbacks; showAdLayout only logs it.
     */
    private Boolean adLoaded=false;
    /**
     * Handler on the thread that creates the fragment; it carries the delayed showAdLayout call,
     * and onDestroy clears it.
     */
    private Handler handler=new Handler();
    /**
     * Added to adLayout in addRatingView and removed from it when an ad is appended.
     */
    private SpeedtestRatingView ratingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads a resource through context, so onCreate must already have set context, which the
        // fragment lifecycle ensures before onCreateView.
        loadSuccessMessage();
        return createResultView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        // The activity must implement FeatureListener, or this cast throws ClassCastException.
        listener = (FeatureListener) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //获取成功信息
    private void loadSuccessMessage() {
        successMessage = context.getResources().getString(R.string.wifi_speed_success);
    }

    /**
     * Every view is looked up first, because addRatingView, fillContent and the animators below
     * use the fields set here.
     */
    private View createResultView() {
        Logger.debug("loadView", "initView");
        View view = View.inflate(getContext(), R.layout.layout_speed_result_fragment, null);
        successIcon = (ImageView) view.findViewById(R.id.success_icon);

        successText = (LinearLayout) view.findViewById(R.id.success_text);

        speedText = (TextView) view.findViewById(R.id.speed_text);
        speedExtraText = (TextView) view.findViewById(R.id.speed_extra_text);
        titleText = (TextView) view.findViewById(R.id.tv_title);

        afterSuccessIcon = (ImageView) view.findViewById(R.id.after_success_icon);
        afterSuccessText = (TextView) view.findViewById(R.id.after_success_text);

        animationLayout = (RelativeLayout) view.findViewById(R.id.animation_layout);
        adMainLayout = (LinearLayout) view.findViewById(R.id.ad_main_layout);

        adLayout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        // All four tile layouts share this fragment's onClick.
        view.findViewById(R.id.other_signal_layout).setOnClickListener(this);
        view.findViewById(R.id.other_security_layout).setOnClickListener(this);
        view.findViewById(R.id.other_boost_layout).setOnClickListener(this);
        view.findViewById(R.id.other_speed_layout).setOnClickListener(this);
        // The rating view goes into adLayout before the ad request, so the area has content when
        // no ad loads; appendAd removes it when one does.
        addRatingView();

        fillContent();

        Logger.debug("loadView", "fillContent");
        loadAd();
        // Fades the success text from transparent to opaque over 1000 ms; the moves start only
        // when it ends.
        fadeAnimator = ObjectAnimator.ofFloat(successText, "alpha", 0f, 1f);
        fadeAnimator.setDuration(1000);
        fadeAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playSuccessAnimation();
            }
        });
        fadeAnimator.start();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消所有动画效果
        if (fadeAnimator!=null&&fadeAnimator.isRunning()){
            // Without its end listener, so the cancel starts no move animation.
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        // animatorSet is still null if the fade never ended, hence the null check.
        if (animatorSet!=null&&animatorSet.isRunning()){
            animatorSet.cancel();
        }
        // Passing null removes every pending post, including the delayed showAdLayout call, so it
        // can't touch the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    //添加测速评分View
    private void addRatingView(){
        // Full width, and as tall as its own content.
        ViewGroup.LayoutParams pt=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         ratingView= new SpeedtestRatingView(context);
        ratingView.setLayoutParams(pt);
        adLayout.addView(ratingView);
    }

    /**
     * Needs arguments holding the strings "message", which goes to speedText, and "type", which
     * goes to speedExtraText; getArguments() must not return null here.
     */
    private void fillContent() {
        String speedExtra = getArguments().getString("type");
        String speed = getArguments().getString("message");
        getArguments().getBoolean("isDone");

        speedText.setText(speed);
        speedExtraText.setText(String.format(speedExtra));
    }

    //广告请求
    private void loadAd() {
        Logger.debug("loadView", "loadAd");
        // On load, appendAd replaces the rating view with the ad and adLoaded becomes true; on
        // failure only the flag changes, so the rating view stays.
        AdLoader.load(HybridAdPlacement.tools_ad,new AdLoadListener() {
            @Override
            public void onAdLoaded(final AdView2 adView) {
                Logger.debug("on floating view loaded");
                Logger.debug("loadView", "onViewLoaded");
                appendAd(adView);
                adLoaded=true;
            }
            @Override
            public void onAdFailed(int errorCode) {
                Logger.debug("loadView", "onViewLoadFailed");
                adLoaded=false;
            }
        });
    }

    //渐显结束后执行的动画效果
    private void playSuccessAnimation() {
        // The scale pivot is taken from the target icon's position before the shrink below runs.
        successIcon.setPivotX(afterSuccessIcon.getX());
        successIcon.setPivotY(afterSuccessIcon.getY());

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());

        // The icon moves from where it is to 10 dp left of and above the target icon, over 1000
        // ms.
        ObjectAnimator moveXAnimatorSuccessIcon = ObjectAnimator.ofFloat(successIcon, "x", successIcon.getX(), afterSuccessIcon.getX() - DimenUtils.dpToPx(AppContext.get(), 10));
        moveXAnimatorSuccessIcon.setDuration(1000);

        ObjectAnimator moveYAnimatorSuccessIcon = ObjectAnimator.ofFloat(successIcon, "y", successIcon.getY(), afterSuccessIcon.getY() - DimenUtils.dpToPx(AppContext.get(), 10));
        moveYAnimatorSuccessIcon.setDuration(1000);

        // Shrinks the icon from full size to 20%; every frame also makes the title visible, so it
        // shows as soon as the set starts.
        ValueAnimator valueAnimatorSuccessIcon = ValueAnimator.ofFloat(1f, 0.2f).setDuration(1000);
        valueAnimatorSuccessIcon.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                titleText.setVisibility(View.VISIBLE);
                float val = (Float) animation.getAnimatedValue();
                successIcon.setScaleX(val);
                successIcon.setScaleY(val);
            }
        });

        // The text ends 10 dp left of the target text and level with it vertically.
        ObjectAnimator moveXAnimatorSuccessText = ObjectAnimator.ofFloat(successText, "x", successText.getX(), afterSuccessText.getX() - DimenUtils.dpToPx(getContext(), 10));
        moveXAnimatorSuccessText.setDuration(1000);

        ObjectAnimator moveYAnimatorSuccessText = ObjectAnimator.ofFloat(successText, "y", successText.getY(), afterSuccessText.getY());
        moveYAnimatorSuccessText.setDuration(1000);
        DisplayMetrics dm = AppContext.get().getResources().getDisplayMetrics();
        int height = dm.heightPixels;

        //推动Group
        ObjectAnimator moveYAnimatorLayout = ObjectAnimator.ofFloat(animationLayout, "y", animationLayout.getY(), -animationLayout.getHeight() + animationLayout.getY() + DimenUtils.dpToPx(AppContext.get(), 60));
        moveYAnimatorLayout.setDuration(1000);
        // All six run together for 1000 ms under the accelerate interpolator given to the set. The
        // layout move ends at y minus its height plus 60 dp: a layout at y 0 that is 900 px tall,
        // where 60 dp comes to 180 px, ends at -720, leaving only its bottom 180 px on screen.
        animatorSet.playTogether(moveXAnimatorSuccessIcon, moveYAnimatorSuccessIcon, valueAnimatorSuccessIcon, moveXAnimatorSuccessText, moveYAnimatorSuccessText, moveYAnimatorLayout);
        animatorSet.start();
        // The ad area starts sliding in 100 ms after the moves begin, while they are still
        // running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdLayout();
            }
        },100);
    }

    //显示Ad.设置AdLayout在屏幕外的位置，并进行动画
    public void showAdLayout() {
        Logger.debug("csc", "playShowAnimation");
        // The rating view is already in adLayout from createResultView, unless an ad took its place.
        Logger.debug("csc","isAdLoade"+adLoaded);

        Logger.debug("csc", "set visibility");
        // Becomes visible whether or not an ad loaded; without an ad the rating view fills it.
        adMainLayout.setVisibility(View.VISIBLE);
        // Y goes from 1.0 to 0.0 of the layout's own height and X stays at 0, so it starts one
        // full height below its place and slides up into it over 900 ms, speeding up.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(900);
        animation.setInterpolator(new AccelerateInterpolator());
        adMainLayout.startAnimation(animation);
    }

    /**
     * Called from onAdLoaded. A null ad view is ignored, leaving the rating view in place.
     */
    public void appendAd(final AdView2 adView){
        Logger.debug("csc","appendAdlayout");
        if (adView==null){
            Logger.debug("csc","zm ad null");
            return;
        }
        ViewGroup.LayoutParams pt=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.attachTo(adLayout);
        View newAdView=adView.getView();

        newAdView.setLayoutParams(pt);
        // Clicks and impressions are each logged under one of two event names, chosen by whether
        // the ad's view is a Google Mobile Ads AdView.
        adView.setAdClickListener(new AdClickListener() {
            @Override
            public void onAdClick() {
                if(adView.getView() instanceof AdView){
                    Tracker.logEvent(AppContext.get(), "Test_Speed_Admob_Click");
                }else{
                    Tracker.logEvent(AppContext.get(), "Test_Speed_Facebook_Click");

                }
            }
        });
        // Clears adLayout, dropping the rating view from addRatingView, so after the addView below
        // the ad is its only child; if clearing fails, the error is logged and the ad is still
        // added.
        try {
            adLayout.removeAllViewsInLayout();
        } catch (Exception e) {
            Logger.error(e);
        }
        adLayout.addView(newAdView);
        if(adView.getView() instanceof AdView){
            Tracker.logEvent(AppContext.get(), "Test_Speed_Admob_Impression");
        }else{
            Tracker.logEvent(AppContext.get(), "Test_Speed_Facebook_Impression");

        }
        if(adView.getView() instanceof com.google.android.gms.ads.AdView) {
            ((com.google.android.gms.ads.AdView) adView.getView()).resume();
        }
    }

    /**
     * Does nothing when listener is null.
     */
    private void openFeature(int feature){
        if (listener!=null){
            listener.onFeatureSelected(feature);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are checked in order: with no network the please_connect Snackbar shows; with a
        // connected access point whose check result isn't SUCCESS the weblogin Snackbar shows;
        // only otherwise does a feature open.
        if (!DimenUtils.isNetworkConnected(AppContext.get())) {
            Snackbar.make(v, getResources().getString(R.string.please_connect), Snackbar.LENGTH_SHORT).show();
        } else if (ZoomyWifiManager.getInstance(getContext()).getConnectedAccessPoint().getCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
            Snackbar.make(v, getResources().getString(R.string.weblogin), Snackbar.LENGTH_SHORT).show();
        } else {
            // Tile ids map to feature numbers: security 0, signal 1, boost 2, speed 3; any other
            // id does nothing.
            switch (v.getId()) {
                case R.id.other_signal_layout:
                    openFeature(1);
                    break;
                case R.id.other_security_layout:
                    openFeature(0);
                    break;
                case R.id.other_boost_layout:
                    openFeature(2);
                    break;
                case R.id.other_speed_layout:
                    openFeature(3);
                    break;
            }
        }
    }
}
