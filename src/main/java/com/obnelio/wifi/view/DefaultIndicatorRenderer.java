/*
 * Gives each of three dots its own repeating animator that scales it from full size to 0.3 and
 * back, with the dots started 120 ms apart. draw reads the current scales to size the circles.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Three dots in a row that grow and shrink one after another.
 */
public class DefaultIndicatorRenderer extends IndicatorRenderer {

    private static final int DOTS = 3;
    /**
     * Written by the animators and read by draw; index i belongs to dot i.
     */
    private final float[] scales = {1f, 1f, 1f};

    @Override
    protected List<ValueAnimator> createAnimators() {
        List<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < DOTS; i++) {
            final int index = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Delays of 0, 120 and 240 ms put the dots out of step, so they pulse in turn.
            animator.setStartDelay(120 * i);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                }
            });
            animators.add(animator);
        }
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius fits eight radii across the width, or half the height if that is smaller: a
        // 160x60 view gives radius 20.
        float radius = Math.min(getWidth() / (DOTS * 2f + 2f), getHeight() / 2f);
        float y = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Centres sit 2.5 radii apart around the middle. With radius 20 and width 160, the x
            // values are 30, 80 and 130.
            float x = getWidth() / 2f + (i - 1) * radius * 2.5f;
            canvas.drawCircle(x, y, radius * scales[i], paint);
        }
    }
}
