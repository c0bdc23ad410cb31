/*
 * Shows the outcome of a boost run as two animation stages, followed by an ad or rating panel.
 * onCreate keeps the application context, which loadResources in onCreateView needs. createView
 * then builds the layout, fills the result lines from the fragment arguments, requests an ad and
 * starts a one-second fade of the headline. When that fade ends by itself, startMoveAnimation
 * shrinks and moves the icon and headline and lifts the top block; 100 ms later showAdGroup slides
 * in the bottom panel, holding the loaded ad or a RatingView. onPause and onResume save and
 * restore the play time of whichever animation is running, through flags that the fade's end
 * callback also reads.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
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
import com.obnelio.wifi.manager.AnimationEndListener;
import com.obnelio.wifi.view.RatingView;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import hybrid.AdLoader;
import hybrid.AdView2;
import hybrid.HybridAdPlacement;
import hybrid.listener.AdClickListener;
import hybrid.listener.AdLoadListener;

import java.util.Random;

public class BoostResultFragment extends BaseFragment implements View.OnClickListener {

    // View
    private ImageView successIcon;             // success checkImage
    private TextView successText;             // success text
    private ImageView afterSuccessIcon;
    private TextView afterSuccessText;
    private Context appContext;
    private TextView wifiSafeText;
    private TextView signalSafeText;
    private TextView speedSafeText;
    private RelativeLayout animationLayout;
    private LinearLayout adMainLayout;
    private RelativeLayout adLayout;
    private LinearLayout startIconLayout;
    private AnimatorSet boostAnimatorSet;
    private ObjectAnimator textFadeAnimator;
    /**
     * Written by the ad callbacks. showAdGroup reads it once, 100 ms after the move starts, to
     * decide whether to add a RatingView. It starts as false and is only ever set to true or
     * false, so the unboxing there never meets null.
     */
    private Boolean adLoaded = false;
    /**
     * Used only for the delayed showAdGroup call. It is built with the fragment, so it posts to
     * the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    private String signalSuccessText;
    private String boostSuccessText;
    private String speedSuccessText;
    private String securitySuccessText;
    private String signalOptimizedText;
    private String alreadySpeedUpText;

    // Drawables
    private Drawable speedIcon;
    private Drawable signalIcon;
    private Drawable rocketIcon;
    private Drawable securityIcon;

    /**
     * Filled from the arguments in setupTexts; checkResult is formatted into the security line.
     */
    private String checkResult;
    private String signalValue, boostValue;

    /**
     * True while pauseAnimations has cancelled the matching animation and resumeAnimations has not
     * restarted it yet; fadePaused also keeps the fade's end callback from starting the move.
     */
    private boolean fadePaused, boostPaused;
    /**
     * Play time in ms captured at pause. boostPlayTime is one value for every child of the set,
     * which all start together and last 1000 ms.
     */
    private long fadePlayTime, boostPlayTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadResources reads appContext, so onCreate must already have run.
        loadResources();
        return createView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume both paused flags are false, so nothing restarts here.
        resumeAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimations();
    }

    /**
     * Records how far each running animation has got and cancels it, so resumeAnimations can carry
     * on from there. An animation that has already finished is left alone and nothing is saved for
     * it.
     */
    private void pauseAnimations() {
        if (textFadeAnimator != null && textFadeAnimator.isRunning()) {
            fadePlayTime = textFadeAnimator.getCurrentPlayTime();
            // Set before cancel(), whose end callback must not start the move while pausing.
            fadePaused = true;
            textFadeAnimator.cancel();
        }
        if (boostAnimatorSet != null && boostAnimatorSet.isRunning()) {
            // Each child overwrites boostPlayTime, so the last child's time is kept; because all
            // seven started together with equal durations, at about 420 ms into the set each one
            // reports about 420.
            for (Animator animator : boostAnimatorSet.getChildAnimations()) {
                if (animator instanceof ObjectAnimator) {
                    boostPlayTime = ((ObjectAnimator) animator).getCurrentPlayTime();
                } else if (animator instanceof ValueAnimator) {
                    boostPlayTime = ((ValueAnimator) animator).getCurrentPlayTime();
                }
            }
            boostAnimatorSet.cancel();
            // The set and its children have no end listeners, so setting the flag after cancel has
            // no side effect.
            boostPaused = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any animator that is still running so it no longer updates the views after
        // destruction.
        if (textFadeAnimator != null && textFadeAnimator.isRunning()) {
            textFadeAnimator.cancel();
        }
        if (boostAnimatorSet != null && boostAnimatorSet.isRunning()) {
            boostAnimatorSet.cancel();
        }
    }

    /**
     * Seeks each paused animation to its saved play time, starts it, and clears its flag so a
     * later resume does not start it twice. The set's children are started one at a time, not
     * through boostAnimatorSet.
     */
    private void resumeAnimations() {
        if (textFadeAnimator != null && fadePaused) {
            textFadeAnimator.setCurrentPlayTime(fadePlayTime);
            // The fade keeps its end listener, so when it now completes with fadePaused cleared,
            // the move stage starts as it would have without the pause.
            textFadeAnimator.start();
            fadePaused = false;
        }

        if (boostAnimatorSet != null && boostPaused) {
            for (Animator animator : boostAnimatorSet.getChildAnimations()) {
                if (animator instanceof ObjectAnimator) {
                    ((ObjectAnimator) animator).setCurrentPlayTime(boostPlayTime);
                } else if (animator instanceof ValueAnimator) {
                    ((ValueAnimator) animator).setCurrentPlayTime(boostPlayTime);
                }
                animator.start();
            }
            boostPaused = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Caches the result strings and icons; setupTexts formats securitySuccessText,
     * signalSuccessText and boostSuccessText.
     */
    private void loadResources() {

        signalSuccessText = appContext.getResources().getString(R.string.wifi_signal_success);
        boostSuccessText = appContext.getResources().getString(R.string.wifi_boost_success);
        speedSuccessText = appContext.getResources().getString(R.string.wifi_speed_success);
        securitySuccessText = appContext.getResources().getString(R.string.wifi_security_success);
        signalOptimizedText = appContext.getResources().getString(R.string.signal_well_optimized);
        alreadySpeedUpText = appContext.getResources().getString(R.string.already_speed_up);

        signalIcon = appContext.getResources().getDrawable(R.drawable.signal_b);
        speedIcon = appContext.getResources().getDrawable(R.drawable.speed_b);
        securityIcon = appContext.getResources().getDrawable(R.drawable.security_b);
        rocketIcon = appContext.getResources().getDrawable(R.drawable.rocket_tick);

    }

    /**
     * Binds every view before loadAd, because the ad callbacks write into adLayout.
     */
    private View createView() {
        View view = View.inflate(getContext(), R.layout.layout_boost_result_fragment, null);
        successIcon = (ImageView) view.findViewById(R.id.success_icon);
        successText = (TextView) view.findViewById(R.id.success_text);
        wifiSafeText = (TextView) view.findViewById(R.id.tv_wifi_safe);
        signalSafeText = (TextView) view.findViewById(R.id.tv_sinals_safe);
        speedSafeText = (TextView) view.findViewById(R.id.tv_speed_safe);
        afterSuccessIcon = (ImageView) view.findViewById(R.id.after_success_icon);
        afterSuccessText = (TextView) view.findViewById(R.id.after_success_text);
        animationLayout = (RelativeLayout) view.findViewById(R.id.animation_layout);
        adMainLayout = (LinearLayout) view.findViewById(R.id.ad_main_layout);
        adLayout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        startIconLayout = (LinearLayout) view.findViewById(R.id.ll_start_icon);

        loadAd();

        setupTexts();
        successText.setText(getResources().getString(R.string.compre));

        // Headline fades in over 1000 ms, and the end of this fade starts the second stage.
        textFadeAnimator = ObjectAnimator.ofFloat(successText, "alpha", 0f, 1f);
        textFadeAnimator.setDuration(1000);
        textFadeAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fadePaused) startMoveAnimation();
            }
        });
        textFadeAnimator.start();
        return view;
    }



    /**
     * Setup Texts according to parameters
     */
    private void setupTexts() {
        // The fragment must be created with an arguments Bundle; without one, bundle is null and
        // the next line throws.
        Bundle bundle = getArguments();
        checkResult = bundle.getString("chceck");
        signalValue = bundle.getString("singal");
        boostValue=bundle.getString("boost");
        wifiSafeText.setText(String.format(securitySuccessText, checkResult));
        // Signal gain is a random 1–20 (nextInt(20) gives 0–19, plus 1) and the speed figure a
        // random 1–99; neither comes from the arguments.
        signalSafeText.setText(String.format(signalSuccessText, new Random().nextInt(20) + 1));
        speedSafeText.setText(String.format(boostSuccessText, new Random().nextInt(99) + 1));
    }

    /**
     * Requests the tools_ad placement. On success showAd inserts the ad and adLoaded becomes true;
     * on failure showAdGroup falls back to a RatingView.
     */
    private void loadAd() {
        AdLoader.load(HybridAdPlacement.tools_ad, new AdLoadListener() {
            @Override
            public void onAdLoaded(final AdView2 ad) {
                Logger.debug("on floating view loaded");
                showAd(ad);
                // Set only after showAd. If the ad arrives after showAdGroup has run, the
                // RatingView already there is cleared by removeAllViewsInLayout in showAd.
                adLoaded = true;
            }

            @Override
            public void onAdFailed(int code) {
                adLoaded = false;
            }
        });
    }


    /**
     * Moves the success icon and text to their final positions and slides the layout up
     */
    private void startMoveAnimation() {

        // Scaling by iconValueAnimator pivots on these coordinates, which are taken from
        // afterSuccessIcon's position.
        successIcon.setPivotX(afterSuccessIcon.getX());
        successIcon.setPivotY(afterSuccessIcon.getY());

        boostAnimatorSet = new AnimatorSet();
        boostAnimatorSet.setInterpolator(new AccelerateInterpolator());
        // Icon ends 10 dp left of and 10 dp above afterSuccessIcon; both positions are read at the
        // moment the move starts.
        ObjectAnimator checkTranslationAnimatorX = ObjectAnimator.ofFloat(successIcon, "x", successIcon.getX(), afterSuccessIcon.getX() - DimenUtils.dpToPx(AppContext.get(), 10));
        checkTranslationAnimatorX.setDuration(1000);
        ObjectAnimator checkTranslationAnimatorY = ObjectAnimator.ofFloat(successIcon, "y", successIcon.getY(), afterSuccessIcon.getY() - DimenUtils.dpToPx(AppContext.get(), 10));
        checkTranslationAnimatorY.setDuration(1000);
        // Scale falls from 1 to 0.3 over the same 1000 ms and is applied to both axes in the
        // update listener.
        ValueAnimator iconValueAnimator = ValueAnimator.ofFloat(1f, 0.3f).setDuration(1000);
        iconValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                successIcon.setScaleX(animatedValue);
                successIcon.setScaleY(animatedValue);
            }
        });
        // Headline ends 6 dp left of and 6 dp below afterSuccessText.
        ObjectAnimator textTranslationAnimatorX = ObjectAnimator.ofFloat(successText, "x", successText.getX(), afterSuccessText.getX() - DimenUtils.dpToPx(getContext(), 6));
        textTranslationAnimatorX.setDuration(1000);
        ObjectAnimator textTranslationAnimatorY = ObjectAnimator.ofFloat(successText, "y", successText.getY(), afterSuccessText.getY() + DimenUtils.dpToPx(getContext(), 6));
        textTranslationAnimatorY.setDuration(1000);
        int height = AppContext.get().getResources().getDisplayMetrics().heightPixels;
        // Lifts the block by its own height less 60 dp. For example, with y 0, height 800 px and
        // 60 dp = 120 px at density 2, it ends at y −680, leaving its bottom 120 px on screen.
        ObjectAnimator layoutTranslationAnimatorY = ObjectAnimator.ofFloat(animationLayout, "y", animationLayout.getY(), -animationLayout.getHeight() + animationLayout.getY() + DimenUtils.dpToPx(AppContext.get(), 60));
        layoutTranslationAnimatorY.setDuration(1000);
        ObjectAnimator layoutFadeAnimator = ObjectAnimator.ofFloat(startIconLayout, "alpha", 1f, 0f);
        layoutFadeAnimator.setDuration(1000);
        boostAnimatorSet.playTogether(checkTranslationAnimatorX, checkTranslationAnimatorY, iconValueAnimator, textTranslationAnimatorX, textTranslationAnimatorY, layoutTranslationAnimatorY, layoutFadeAnimator);
        boostAnimatorSet.start();
        // showAdGroup runs 100 ms into the 1000 ms move, so the bottom panel rises while the top
        // block is still moving.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdGroup();
            }
        }, 100);
    }

    /**
     * Shows the bottom panel and slides it from one full own height below its place up to its
     * place over 900 ms; if no ad has loaded by then, a RatingView goes into adLayout first.
     */
    public void showAdGroup() {
        if (!adLoaded) {
            showRatingView();
        }
        adMainLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(900);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        adMainLayout.startAnimation(translateAnimation);

    }

    /**
     * Puts the ad's view into adLayout in place of whatever it held, and logs an impression; a
     * null ad does nothing. Click and impression event names are picked by whether the view is a
     * Google Mobile Ads AdView.
     */
    public void showAd(final AdView2 ad) {
        if (ad != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ad.attachTo(adLayout);
            ad.setAdClickListener(new AdClickListener() {
                @Override
                public void onAdClick() {
                    if (ad.getView() instanceof AdView)
                        Tracker.logEvent(AppContext.get(), "Boost_Admob_Click");
                    else Tracker.logEvent(AppContext.get(), "Boost_Facebook_Click");
                }
            });
            final View adView = ad.getView();
            adView.setLayoutParams(layoutParams);
            try {
                // Clears a RatingView or an earlier ad so that adLayout holds only this ad; if the
                // clear fails, the error is logged and the add still happens.
                adLayout.removeAllViewsInLayout();
            } catch (Exception ex) {
                Logger.error(ex);
            }
            adLayout.addView(adView);
            if (ad.getView() instanceof AdView)
                Tracker.logEvent(AppContext.get(), "Boost_Admob_Impression");
            else Tracker.logEvent(AppContext.get(), "Boost_Facebook_Impression");
            if (ad.getView() instanceof AdView)
                ((AdView) ad.getView()).resume();
        }
    }


    /**
     * Fallback content for adLayout, at full width and wrapped height, built with the application
     * context.
     */
    public void showRatingView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RatingView ratingView = new RatingView(appContext);
        ratingView.setLayoutParams(layoutParams);
        adLayout.addView(ratingView);
    }


    /**
     * Shows the weblogin Snackbar when a network is available but the connected access point's
     * check result is not SUCCESS, and please_connect when there is no network; it shows nothing
     * when the check succeeded.
     */
    @Override
    public void onClick(View v) {
        if (DimenUtils.isNetworkAvailable(AppContext.get())) {
            if (ZoomyWifiManager.getInstance(getContext()).getConnectedAccessPoint().getCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
                Snackbar.make(v, this.getResources().getString(R.string.weblogin),
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(v, this.getResources().getString(R.string.please_connect),
                    Snackbar.LENGTH_SHORT).show();

        }
    }

}
