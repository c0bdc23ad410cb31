/*
 * Drives a WaterCupview's wave shift with an ObjectAnimator and passes the amplitude on to the
 * view.
 */
package com.obnelio.wifi.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves the waves of a WaterCupview: one wave length a second until cancelled.
 */
public class WaterCupController {

    private final WaterCupview view;
    private ObjectAnimator animator;

    public WaterCupController(WaterCupview view) {
        this.view = view;
    }

    /** Wave height in thousandths of the cup's height. */
    public void setAmplitude(int amplitude) {
        view.setAmplitude(amplitude);
    }

    public void start() {
        // Cancelling first keeps a single animator, so repeated start calls do not stack.
        cancel();
        // ObjectAnimator finds the property by name and calls setWaveShift on the view, so
        // renaming that setter stops the waves.
        animator = ObjectAnimator.ofFloat(view, "waveShift", 0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The linear interpolator keeps the wave moving at a constant speed across each repeat.
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
