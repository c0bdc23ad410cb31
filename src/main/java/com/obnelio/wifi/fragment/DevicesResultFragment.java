/*
 * Shows the device scan result: the list passed in the devices argument fills a ListView and a
 * count label, and the success icon and text fade in over one second. When the text fade ends
 * while resumed, the icon, text and header layout move up together while the icon shrinks, and 100
 * ms later the ad layout slides up from below. onPause records the play time of each running
 * animator and cancels it; onResume seeks each one back to that time before starting it again.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.wifi.adapter.DeviceListAdapter;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.manager.AnimationEndListener;

import java.util.ArrayList;
import java.util.List;

public class DevicesResultFragment extends BaseFragment {

    private ImageView afterSuccessIcon;
    private TextView afterSuccessText;
    private RelativeLayout animationLayout;
    private LinearLayout adLayout;
    private ListView devicesList;
    private ImageView successIcon;
    private TextView successText;
    private ObjectAnimator textAlphaAnimator;
    private ObjectAnimator iconAlphaAnimator;
    private AnimatorSet moveAnimatorSet;
    private String devicesLabel;

    private Boolean hasResult = false;
    /**
     * Play times saved by pauseAnimations, and flags telling resumeAnimations which animators to
     * restart.
     */
    private long setElapsed;
    private long textElapsed;
    private long iconElapsed;
    private boolean setPaused;
    private boolean textPaused;
    private boolean iconPaused;

    /**
     * Application context taken in onCreate, which runs before onCreateView calls loadTitle.
     */
    private Context appContext;

    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadTitle must run before createView, since bindDevices appends devicesLabel to the
        // count.
        loadTitle();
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
        resumeAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimations();
    }

    /**
     * Only animators that were running get their time saved and a paused flag, so resumeAnimations
     * leaves finished or unstarted ones alone.
     */
    private void pauseAnimations() {
        if (textAlphaAnimator != null && textAlphaAnimator.isRunning()) {
            textElapsed = textAlphaAnimator.getCurrentPlayTime();
            textAlphaAnimator.cancel();
            textPaused = true;
        }

        if (iconAlphaAnimator != null && iconAlphaAnimator.isRunning()) {
            iconElapsed = iconAlphaAnimator.getCurrentPlayTime();
            iconAlphaAnimator.cancel();
            iconPaused = true;
        }

        if (moveAnimatorSet != null) {
            if (moveAnimatorSet.isRunning()) {
                List<Animator> animatorList = moveAnimatorSet.getChildAnimations();

                // ObjectAnimator extends ValueAnimator, so the first branch takes the four move
                // animators and the second the scale animator; every child writes the one
                // setElapsed field, and all run 1000 ms together.
                for (Animator animator : animatorList) {
                    if (animator instanceof ObjectAnimator) {
                        ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                        setElapsed = objectAnimator.getCurrentPlayTime();
                    } else if (animator instanceof ValueAnimator) {
                        ValueAnimator valueAnimator = (ValueAnimator) animator;
                        setElapsed = valueAnimator.getCurrentPlayTime();
                    }
                }
                moveAnimatorSet.cancel();
                setPaused = true;
            }

        }
    }

    /**
     * Seeks each paused animator to its saved time before start(); the set's children are started
     * one by one rather than through the set.
     */
    private void resumeAnimations() {
        if (textAlphaAnimator != null && textPaused) {
            textAlphaAnimator.setCurrentPlayTime(textElapsed);
            textAlphaAnimator.start();
            textPaused = false;
        }

        if (iconAlphaAnimator != null && iconPaused) {
            iconAlphaAnimator.setCurrentPlayTime(iconElapsed);
            iconAlphaAnimator.start();
            iconPaused = false;
        }

        if (moveAnimatorSet != null && setPaused) {
            List<Animator> animatorList = moveAnimatorSet.getChildAnimations();
            for (Animator animator : animatorList) {
                if (animator instanceof ObjectAnimator) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                    objectAnimator.setCurrentPlayTime(setElapsed);
                } else if (animator instanceof ValueAnimator) {
                    ValueAnimator valueAnimator = (ValueAnimator) animator;
                    valueAnimator.setCurrentPlayTime(setElapsed);
                }

                animator.start();
            }
            setPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textAlphaAnimator != null && textAlphaAnimator.isRunning()) {
            textAlphaAnimator.cancel();
        }

        if (iconAlphaAnimator != null && iconAlphaAnimator.isRunning()) {
            iconAlphaAnimator.cancel();
        }

        if (moveAnimatorSet != null) {
            if (moveAnimatorSet.isRunning()) {
                moveAnimatorSet.cancel();
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadTitle() {
        devicesLabel = appContext.getResources().getString(R.string.Devicescevice);
    }

    private View createView() {
        View view = View.inflate(getContext(), R.layout.layout_devices_result_fragment, null);
        successIcon = view.findViewById(R.id.success_icon);
        successText = view.findViewById(R.id.success_text);
        afterSuccessIcon = view.findViewById(R.id.after_success_icon);
        afterSuccessText = view.findViewById(R.id.after_success_text);
        animationLayout = view.findViewById(R.id.animation_layout);
        adLayout = view.findViewById(R.id.ad_main_layout);
        devicesList = view.findViewById(R.id.lv_devices);

        // Binding runs before the fades start, so the count text is set when it fades in.
        bindDevices();

        // Both fades run 1000 ms from alpha 0 to 1 and start together.
        textAlphaAnimator = ObjectAnimator.ofFloat(successText, "alpha", 0f, 1f);
        iconAlphaAnimator = ObjectAnimator.ofFloat(successIcon, "alpha", 0f, 1f);
        textAlphaAnimator.setDuration(1000);
        iconAlphaAnimator.setDuration(1000);
        // The move animation starts only after the text fade ends, when the views are laid out and
        // their getX/getY values are final. A fade cancelled by onPause or onDestroy also ends
        // here, while not resumed, and moves nothing; after onPause, resumeAnimations restarts it.
        textAlphaAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (isResumed()) {
                    startMoveAnimation();
                }
            }
        });
        textAlphaAnimator.start();
        iconAlphaAnimator.start();
        return view;
    }


    private void bindDevices() {
        // The devices argument must hold a serializable ArrayList of DeviceBean; a missing
        // argument bundle or list throws here or in the size call below.
        ArrayList<DeviceBean> list = (ArrayList<DeviceBean>) getArguments().getSerializable("devices");
        DeviceListAdapter adapter = new DeviceListAdapter(list, getContext());
        devicesList.setAdapter(adapter);
        // Example: three devices give "3 " followed by the Devicescevice string.
        successText.setText(list.size() + " " + devicesLabel);
    }

    private void startMoveAnimation() {
        successIcon.setPivotX(afterSuccessIcon.getX());
        successIcon.setPivotY(afterSuccessIcon.getY());
        moveAnimatorSet = new AnimatorSet();
        moveAnimatorSet.setInterpolator(new AccelerateInterpolator());
        // The icon ends 10 dp left of and above the after_success_icon position, moving over 1000
        // ms.
        ObjectAnimator iconMoveX = ObjectAnimator.ofFloat(successIcon, "x", successIcon.getX(), afterSuccessIcon.getX() - DimenUtils.dpToPx(AppContext.getContext(), 10.0F));
        iconMoveX.setDuration(1000);
        ObjectAnimator iconMoveY = ObjectAnimator.ofFloat(successIcon, "y", successIcon.getY(), afterSuccessIcon.getY() - DimenUtils.dpToPx(AppContext.getContext(), 10.0F));
        iconMoveY.setDuration(1000);
        // Shrinks the icon from full size to a fifth over the same second.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.2f).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                successIcon.setScaleX(currentValue);
                successIcon.setScaleY(currentValue);
            }
        });
        // The text ends 10 dp left of after_success_text and at its exact y.
        ObjectAnimator textMoveX = ObjectAnimator.ofFloat(successText, "x", successText.getX(), afterSuccessText.getX() - DimenUtils.dpToPx(getContext(), 10.0F));
        textMoveX.setDuration(1000);
        ObjectAnimator textMoveY = ObjectAnimator.ofFloat(successText, "y", successText.getY(), afterSuccessText.getY());
        textMoveY.setDuration(1000);
        final int screenHeight = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;
        // Moves the header up by its own height less 60 dp, leaving a 60 dp strip in view;
        // example: a 300 px layout at y 0 with 60 dp as 120 px ends at y -180.
        ObjectAnimator layoutMoveY = ObjectAnimator.ofFloat(animationLayout, "y", animationLayout.getY(), -animationLayout.getHeight() + animationLayout.getY() + DimenUtils.dpToPx(AppContext.getContext(), 60.0F));
        layoutMoveY.setDuration(1000);
        moveAnimatorSet.playTogether(iconMoveX, iconMoveY, animator, textMoveX, textMoveY, layoutMoveY);
        moveAnimatorSet.start();

        // The ad layout starts sliding 100 ms after the move begins, while the move is still
        // running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdLayout();
            }
        }, 100);
    }

    public void showAdLayout() {
        adLayout.setVisibility(View.VISIBLE);
        // Starts one full own height below its place and slides up to it over 900 ms, speeding up
        // as it goes.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(900);
        animation.setInterpolator(new AccelerateInterpolator());
        adLayout.startAnimation(animation);
    }
}
