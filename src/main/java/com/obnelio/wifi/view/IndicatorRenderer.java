/*
 * Holds the target view and a subclass's animators. attach must come before start or draw, because
 * the size getters and the redraw all use the target.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a loading indicator's frames into its view and runs the animators that move them.
 */
public abstract class IndicatorRenderer {

    /**
     * Null until attach is called.
     */
    private View target;
    private final List<ValueAnimator> animators = new ArrayList<>();

    public void attach(View target) {
        this.target = target;
    }

    protected int getWidth() {
        return target.getWidth();
    }

    protected int getHeight() {
        return target.getHeight();
    }

    /** The animators to run; each update redraws the view. */
    protected abstract List<ValueAnimator> createAnimators();

    public abstract void draw(Canvas canvas, Paint paint);

    public void start() {
        // The animators are created once and reused by later start calls.
        if (animators.isEmpty()) {
            animators.addAll(createAnimators());
        }
        for (ValueAnimator animator : animators) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Posts the redraw, so draw runs on the view's thread whatever thread the
                    // update came from.
                    target.postInvalidate();
                }
            });
            animator.start();
        }
    }
}
