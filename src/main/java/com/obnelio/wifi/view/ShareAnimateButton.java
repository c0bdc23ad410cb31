/*
 * Inflates layout_share_button_layout into itself and shows one of two child layouts, share or
 * normal, with share shown first. Clicks on its iv_wrap image are forwarded to a registered
 * listener. It loads in and out animator sets from resources at construction, and cancels any set
 * held in runningAnimator when it leaves the window. Only the two-argument constructor with an
 * AttributeSet exists.
 */
package com.obnelio.wifi.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;

public class ShareAnimateButton extends RelativeLayout {
    private final String simpleName = this.getClass().getSimpleName();
    private ImageView wrapButton;
    private Context context;
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;
    private FrameLayout container;
    private AnimatorSet runningAnimator;
    private RelativeLayout shareWifiLayout;
    private RelativeLayout normalWifiLayout;

    public ShareAnimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Attaching to this view makes the ids found below children of this layout itself.
        LayoutInflater.from(context).inflate(R.layout.layout_share_button_layout, this);
        container = (FrameLayout) findViewById(R.id.container);
        shareWifiLayout = (RelativeLayout) findViewById(R.id.share_wifi_layout);
        normalWifiLayout = (RelativeLayout) findViewById(R.id.normal_wifi_layout);
        wrapButton = (ImageView) findViewById(R.id.iv_wrap);
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.out_animation);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.in_animation);
        normalWifiLayout.setVisibility(GONE);
        shareWifiLayout.setVisibility(VISIBLE);
    }

    /**
     * Exactly one of the two layouts is visible afterwards; the hidden one is GONE, so it takes no
     * space.
     */
    public void setShareMode(boolean isShareMode) {
        if (isShareMode) {
            normalWifiLayout.setVisibility(GONE);
            shareWifiLayout.setVisibility(VISIBLE);
        } else {
            shareWifiLayout.setVisibility(GONE);
            normalWifiLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checks both states, so a set that has been started but is still in its start delay is
        // cancelled too.
        if (runningAnimator != null && (runningAnimator.isRunning() || runningAnimator.isStarted())) {
            runningAnimator.cancel();
        }
    }

    private OnWrapClickListener wrapClickListener;

    /**
     * The click handler reads the field at click time, so a later call with null silences clicks.
     * Each call replaces the previous click listener on wrapButton, and no click listener is set
     * until this is first called.
     */
    public void setOnWrapClickListener(OnWrapClickListener listener) {
        this.wrapClickListener = listener;
        wrapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wrapClickListener != null) {
                    wrapClickListener.onWrapClick(v);
                }
            }
        });
    }

    public interface OnWrapClickListener {
        void onWrapClick(View v);
    }
}
