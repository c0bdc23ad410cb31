/*
 * Shows the finish screen for one of four tools, chosen by the "type" argument: 0 security, 1
 * signal, 2 boost and 3 speed test. onCreate caches the application context and the host as
 * FeatureListener; onCreateView then loads strings and icons and builds the view, and
 * applyResultType fills in the icon and message, logs an analytics event and hides the shortcut to
 * the same tool. A one-second fade of the message leads into runResultAnimation, which moves and
 * shrinks the icon and text and slides the animation layer up. A hundred milliseconds into that,
 * showAdLayout slides in the bottom area with a rating view. Tapping a shortcut to another tool
 * passes that tool's type number to the host, but only when the network is available and the
 * access point passed its check.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.listener.FeatureListener;
import com.obnelio.wifi.manager.AnimationEndListener;
import com.obnelio.wifi.view.RatingView;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.Random;

public class ToolsResultFragment extends BaseFragment implements View.OnClickListener {
private Context context;
/**
 * Created without a looper, so it uses the looper of the thread that constructs the fragment; it
 * only delays showAdLayout.
 */
private Handler handler = new Handler();
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadResources must come first because applyResultType, called from createView, formats
        // the loaded strings and sets the loaded icons; both need the context set in onCreate.
        loadResources();
        return createView();
        }

@Override
public void onCreate(Bundle savedInstanceState) {
        // The activity must already be attached, and it must implement FeatureListener, or the
        // cast throws ClassCastException.
        context = getActivity().getApplicationContext();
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

private TextView successText;
private ImageView successIcon, afterSuccessIcon;
private TextView afterSuccessText;
private RelativeLayout animationLayout;
private LinearLayout adMainLayout;
private RelativeLayout adLayout;
private String signalSuccessText;
private String boostSuccessText;
private String speedSuccessText;
private String securitySuccessText;
private String signalOptimizedText;
private String alreadySpeedUpText;
private Drawable signalIcon;
private Drawable boostIcon;
private Drawable speedIcon;
private Drawable securityIcon;
private FeatureListener listener;
private LinearLayout otherSecurityLayout;
private LinearLayout otherBoostLayout;
private LinearLayout otherSpeedLayout;
private LinearLayout otherSignalLayout;
private RelativeLayout otherToolLayout;

/**
 * showAdLayout adds a RatingView to the ad area only while this is false.
 */
private Boolean ratingAdded = false;
private void loadResources(){
        signalSuccessText = context.getResources().getString(R.string.wifi_signal_success);
        boostSuccessText = context.getResources().getString(R.string.wifi_boost_success);
        speedSuccessText = context.getResources().getString(R.string.wifi_speed_success);
        securitySuccessText = context.getResources().getString(R.string.wifi_security_success);
        signalOptimizedText = context.getResources().getString(R.string.signal_well_optimized);
        alreadySpeedUpText = context.getResources().getString(R.string.already_speed_up);
        signalIcon = context.getResources().getDrawable(R.drawable.signal_b);
        securityIcon = context.getResources().getDrawable(R.drawable.security_b);
        speedIcon = context.getResources().getDrawable(R.drawable.speed_b);
        boostIcon = context.getResources().getDrawable(R.drawable.rocket_tick);
        }

private View createView() {
        View layout = View.inflate(getContext(), R.layout.layout_tools_result_fragment, null);
        successIcon = (ImageView) layout.findViewById(R.id.success_icon);
        successText = (TextView) layout.findViewById(R.id.success_text);
        afterSuccessIcon = (ImageView) layout.findViewById(R.id.after_success_icon);
        afterSuccessText = (TextView) layout.findViewById(R.id.after_success_text);
        animationLayout = (RelativeLayout) layout.findViewById(R.id.animation_layout);
        adMainLayout = (LinearLayout) layout.findViewById(R.id.ad_main_layout);
        adLayout = (RelativeLayout) layout.findViewById(R.id.ad_layout);
        otherToolLayout = (RelativeLayout) layout.findViewById(R.id.other_tool_layout);
        otherSecurityLayout = (LinearLayout) layout.findViewById(R.id.other_security_layout);
        otherBoostLayout = (LinearLayout) layout.findViewById(R.id.other_boost_layout);
        otherSignalLayout = (LinearLayout) layout.findViewById(R.id.other_signal_layout);
        otherSpeedLayout = (LinearLayout) layout.findViewById(R.id.other_speed_layout);
        otherSecurityLayout.setOnClickListener(this);
        otherBoostLayout.setOnClickListener(this);
        otherSignalLayout.setOnClickListener(this);
        otherSpeedLayout.setOnClickListener(this);
        // The text is set before the fade starts, so the fade reveals the final message.
        applyResultType();

        ObjectAnimator textFadeAnimator = ObjectAnimator.ofFloat(successText, "alpha", 0f, 1f);
        textFadeAnimator.setDuration(1000);
        // Starting the move when the fade ends means runResultAnimation reads getX and getY a
        // second after createView, not while the new views are still unplaced.
        textFadeAnimator.addListener(new AnimationEndListener() {
@Override
public void onAnimationEnd(Animator animation) {
        runResultAnimation();
        }
        });
        textFadeAnimator.start();
        return layout;
        }

private void applyResultType(){
        // Missing keys fall back to 0, null and false, so arguments without "type" show the
        // security result. Arguments must be set, since getArguments() is dereferenced directly.
        int resultType = getArguments().getInt("type");
        String text = getArguments().getString("message");
        boolean isDone = getArguments().getBoolean("isDone");
        switch(resultType){
        case 0:
        MobclickAgent.onEvent(getContext(), "sercurity_finish");
        successIcon.setImageDrawable(securityIcon);
        // The "message" argument is put into the string's format slot only for types 0 and 3; a
        // null message is written as "null".
        successText.setText(String.format(securitySuccessText, text));
        // Each case hides the shortcut to the tool that has just run, so the other three are left.
        otherSecurityLayout.setVisibility(View.GONE);
        break;
        case 1:
        MobclickAgent.onEvent(getContext(), "signal_finish");
        successIcon.setImageDrawable(signalIcon);
        if(isDone) {
        successText.setText(signalOptimizedText);
        } else {
        // nextInt(20) + 1 gives a figure from 1 to 20; the boost case below uses nextInt(99) + 1,
        // from 1 to 99. When isDone is true a fixed text is shown instead.
        successText.setText(String.format(signalSuccessText, new Random().nextInt(20) + 1));
        }
        otherSignalLayout.setVisibility(View.GONE);
        break;
        case 2:
        MobclickAgent.onEvent(getContext(), "boost_finish");
        successIcon.setImageDrawable(boostIcon);
        if(isDone) {
        successText.setText(alreadySpeedUpText);
        } else {
        successText.setText(String.format(boostSuccessText, new Random().nextInt(99) + 1));
        }
        otherBoostLayout.setVisibility(View.GONE);
        break;
        case 3:
        MobclickAgent.onEvent(getContext(), "speed_test_finish");
        successIcon.setImageDrawable(speedIcon);
        successText.setText(String.format(speedSuccessText, text));
        otherSpeedLayout.setVisibility(View.GONE);
        break;
        }
        }

private void runResultAnimation() {
        // The scale pivot takes afterSuccessIcon's x and y values, so the icon shrinks toward that
        // point.
        successIcon.setPivotX(afterSuccessIcon.getX());
        successIcon.setPivotY(afterSuccessIcon.getY());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());

        // The icon ends 10 dp left of and 10 dp above afterSuccessIcon, while successIconScaleDown
        // takes its scale from 1 to 0.2.
        ObjectAnimator successIconMoveToEndX = ObjectAnimator.ofFloat(successIcon, "x", new float[]{successIcon.getX(), afterSuccessIcon.getX() - DimenUtils.dpToPx(AppContext.getContext(), 10f)});
        successIconMoveToEndX.setDuration(1000);
        ObjectAnimator successIconMoveToEndY = ObjectAnimator.ofFloat(successIcon, "y", new float[]{successIcon.getY(), afterSuccessIcon.getY() - DimenUtils.dpToPx(AppContext.getContext(), 10f)});
        successIconMoveToEndY.setDuration(1000);

        ValueAnimator successIconScaleDown = ValueAnimator.ofFloat(1f,0.2f).setDuration(1000);
        successIconScaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

@Override
public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        successIcon.setScaleX(value);
        successIcon.setScaleY(value);
        }
        });

        // The text moves exactly onto afterSuccessText's position, with no offset.
        ObjectAnimator textMoveToEndX = ObjectAnimator.ofFloat(successText, "x", new float[]{successText.getX(), afterSuccessText.getX()});
        textMoveToEndX.setDuration(1000);
        ObjectAnimator textMoveToEndY = ObjectAnimator.ofFloat(successText, "y", new float[]{successText.getY(), afterSuccessText.getY()});
        textMoveToEndY.setDuration(1000);
        int h = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;

        // The layer rises by the screen height less 129 dp (85 + 44). On a 1920 px screen at
        // density 3, 129 dp is 387 px, so a layer at y 0 ends at -1533, leaving its bottom 387 px
        // on screen.
        ObjectAnimator layerMoveUp = ObjectAnimator.ofFloat(animationLayout, "y", new float[]{animationLayout.getY(), -h+animationLayout.getY()+DimenUtils.dpToPx(AppContext.getContext(), 85f)+DimenUtils.dpToPx(AppContext.getContext(), 44f)});
        layerMoveUp.setDuration(1000);

        // All six run together for 1000 ms under the set's accelerate interpolator.
        animatorSet.playTogether(successIconMoveToEndX, successIconMoveToEndY, successIconScaleDown, textMoveToEndX, textMoveToEndY, layerMoveUp);
        animatorSet.start();
        // The ad area starts 100 ms after the move, so the two animations overlap.
        handler.postDelayed(new Runnable() {
@Override
public void run() {
        showAdLayout();
        }
        }, 100);

        }

public void showAdLayout() {
        if(!ratingAdded) {
        addRatingView();
        }
        adMainLayout.setVisibility(View.VISIBLE);
        // Slides from one full height of the ad layout below its place up to its place, over 900
        // ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1f,Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(900);
        animation.setInterpolator(new AccelerateInterpolator());
        adMainLayout.startAnimation(animation);
        }

public void addRatingView() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Built with the application context cached in onCreate and sized to full width and
        // wrapped height.
        RatingView ratingView = new RatingView(context);
        ratingView.setLayoutParams(lp);
        adLayout.addView(ratingView);
        }

private void notifyOptionSelected(int option) {
        if (listener != null) {
        // The numbers sent here match the type numbers that applyResultType reads.
        listener.onFeatureSelected(option);
        }
        }

@Override
public void onClick(View v) {

        // Network first, then the access point check; each failure shows its own Snackbar, and
        // only when both pass is a tool sent to the host.
        if (!DimenUtils.isNetworkAvailable(AppContext.getContext())) {
        Snackbar.make(v, getResources().getString(R.string.please_connect), Snackbar.LENGTH_SHORT).show();
        } else if (ZoomyWifiManager.getInstance(getContext()).getConnectedAccessPoint().getCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
        Snackbar.make(v, getResources().getString(R.string.weblogin), Snackbar.LENGTH_SHORT).show();
        } else {
        switch (v.getId()) {
        case R.id.other_signal_layout:
        notifyOptionSelected(1);
        break;
        case R.id.other_boost_layout:
        notifyOptionSelected(2);
        break;
        case R.id.other_security_layout:
        notifyOptionSelected(0);
        break;
        case R.id.other_speed_layout:
        notifyOptionSelected(3);
        break;
        }
        }
        }
        }
