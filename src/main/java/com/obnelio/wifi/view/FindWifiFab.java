/*
 * Floating button view inflated from layout_fab. stopAnimation hides its mask image, first
 * clearing any rotation on it. When the view is detached from its window, it cancels its animator
 * set if that set is running or started.
 */
package com.obnelio.wifi.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;

public class FindWifiFab extends RelativeLayout {

    private ImageView maskView;

    private RotateAnimation rotateAnimation;
    private AnimatorSet animatorSet;

    public FindWifiFab(Context context) {
        super(context);
        init(context);
    }

    public FindWifiFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindWifiFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_fab, this);
        maskView = (ImageView) findViewById(R.id.fab_mask);
    }


    /**
     * The mask is hidden whether or not a rotation exists; when one exists, it is cleared from the
     * view, cancelled and reset before the mask is hidden.
     */
    public void stopAnimation() {
        Logger.log("stopAnim");
        if (rotateAnimation != null) {
            Logger.log("not null");
            maskView.clearAnimation();
            rotateAnimation.cancel();
            rotateAnimation.reset();
            maskView.setVisibility(GONE);
        }
        maskView.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers the case where no animator set was ever created.
        if (animatorSet != null ) {
            if (animatorSet.isRunning() || animatorSet.isStarted()) {
                animatorSet.cancel();
            }
        }
    }
}
