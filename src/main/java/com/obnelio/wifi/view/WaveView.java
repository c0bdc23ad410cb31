/*
 * Draws ten concentric ripples that grow from the centre and fade, repeating every 3500 ms, while
 * running is set by start and cleared by stop. The animator exists only to call invalidate each
 * frame. Each ripple's size and alpha are computed in onDraw from wall-clock time since the first
 * running draw, using a decelerating curve so the rings expand quickly and then slow.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WaveView extends View{
    ValueAnimator animator;
    Paint basePaint;
    Paint ripplePaint;
    boolean running;
    long startTime;
    DecelerateInterpolator interpolator = new DecelerateInterpolator();
    int rippleCount = 10;
    RadialGradient gradient;
    float spacing;
    int size;
    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        size = (int) (getResources().getDisplayMetrics().density * 48 + 0.5f);
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        basePaint = new Paint();
        basePaint.setColor(0xF20CCFC4);
        basePaint.setAntiAlias(true);
        spacing = getResources().getDisplayMetrics().density * 8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void stop() {
        // Clearing running before invalidate makes the next draw paint no ripples.
        running = false;
        invalidate();
        if (animator != null) {
            animator.cancel();
        }
    }
    public void start(){
        if (animator == null || !animator.isRunning()) {
            running = true;
            // This is a static call, so the requested 25 ms frame delay applies to every
            // ValueAnimator in the process, not only this one.
            ValueAnimator.setFrameDelay(25);
            animator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
            // A one-hour duration repeated forever; the int values are never used.
            animator.setDuration(3600000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isStarted()){
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (running) {
            // Set once and never cleared, so a restart continues the cycle from wall-clock time
            // rather than from the first ripple.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            if (gradient == null) {
                // The gradient radius equals the drawn circle's radius, half the width, and it is
                // cached from the size at the first running draw.
                gradient= new RadialGradient(getWidth()/2, getHeight()/2, getWidth()/2,
                        new int[]{0, 0x310CCFC4, 0x330CCFC4}, new float[]{0, 0.85f, 1}, Shader.TileMode.MIRROR);
                ripplePaint.setShader(gradient);
            }
            long now = System.currentTimeMillis();
            long realTime = now - startTime;
            for (int i = 0; i < rippleCount; i++) {
                // Ripple i starts i × 350 ms into each cycle.
                long offset = 3500 / rippleCount * i;
                long duration = 3500;
                long current = (realTime - offset) % duration;
                // A negative remainder means this ripple and all later, more delayed ones have not
                // begun, so drawing stops here. At 500 ms only ripples 0 and 1 are drawn.
                if (current < 0) return;
                canvas.save();
                // DecelerateInterpolator maps x to 1 − (1 − x)². At 1000 ms, x ≈ 0.286, t ≈ 0.49,
                // scale ≈ 0.98 and alpha = (int)(255 × 0.51) = 130.
                float t = interpolator.getInterpolation(current * 1f / duration);
                float scale = t * 2;
                canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
                int alpha = (int) (255 * (1 - scale/2));
                ripplePaint.setAlpha(alpha);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, ripplePaint);
                canvas.restore();
            }
        }
    }
}
