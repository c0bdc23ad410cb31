/*
 * Draws expanding, fading circles from the view centre for as long as start has been called and
 * stop has not. A long-running ValueAnimator only triggers invalidate each frame and its values
 * are never read. Instead, onDraw derives each ripple's phase from wall-clock time since the first
 * running draw. Ten ripples share a 3500 ms cycle, each 350 ms behind the previous one, and each
 * grows to twice the view's half-width while its alpha falls from 255 to 0.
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
import android.view.animation.LinearInterpolator;

import com.swift.free.wifi.update.R;

public class WaterAnimationView extends View{
    ValueAnimator animator;
    Paint basePaint;
    Paint ripplePaint;
    boolean running;
    long startTime;
    LinearInterpolator interpolator = new LinearInterpolator();
    int rippleCount = 10;
    RadialGradient gradient;
    float spacing;
    int size;

    /**
     * Radial gradient colours from centre to edge; the last colour comes from R.color.ripplestart
     * until setColors replaces the array.
     */
    private int[] gradientColors = {0, 0, getResources().getColor(R.color.ripplestart)};


    public WaterAnimationView(Context context) {
        super(context);
        init();
    }

    public WaterAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        size = (int) (getResources().getDisplayMetrics().density * 48 + 0.5f);
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        basePaint = new Paint();
        basePaint.setColor(getResources().getColor(R.color.ripplestart));
        basePaint.setAntiAlias(true);
        spacing = getResources().getDisplayMetrics().density * 8f;
    }

    /**
     * gradientColors is read only when the gradient is first built, so call this before the first
     * running draw for it to change the ripples.
     */
    public void setColors(int startColor, int midColor, int endColor) {
        gradientColors = new int[]{0, midColor, endColor};
        basePaint.setColor(startColor);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Clearing running first makes the queued redraw paint nothing; cancelling then stops further
     * redraw requests.
     */
    public void stop() {
        running = false;
        invalidate();
        if (animator != null) {
            animator.cancel();
        }
    }
    public void start(){
        if (animator == null || !animator.isRunning()) {
            running = true;
            // The values 0..MAX_VALUE over 36,000,000 ms (ten hours) are ignored; the animator
            // only paces redraws.
            animator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
            animator.setDuration(36000000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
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
            // startTime is never reset, so after stop and start the ripples resume at the phase
            // the wall clock gives, not from zero.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            if (gradient == null) {
                // Built once from the size at the first running draw and reused afterwards.
                gradient= new RadialGradient(getWidth()/2, getHeight()/2, getWidth()/2,
                        gradientColors, new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR);
                ripplePaint.setShader(gradient);
            }
            long now = System.currentTimeMillis();
            long realTime = now - startTime;
            for (int i = 0; i < rippleCount; i++) {
                // 3500 / 10 = 350, so ripple i lags by i × 350 ms.
                long offset = 3500 / rippleCount * i;
                long duration = 3500;
                long current = (realTime - offset) % duration;
                // Java's remainder keeps the dividend's sign, so a negative value means this
                // ripple has not started yet. Later ripples lag even more, so none after it has
                // started either. For example, at 1000 ms ripples 0–2 are drawn (currents 1000,
                // 650 and 300) and ripple 3 (−50) ends the pass.
                if (current < 0) return;
                canvas.save();
                float t = interpolator.getInterpolation(current * 1f / duration);
                // Linear progress is doubled into the scale: at current 1000, t ≈ 0.286, scale ≈
                // 0.57 and alpha = (int)(255 × 0.714) = 182.
                float scale = t * 2;
                canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
                int alpha = (int) (255 * (1 - scale/2));
                ripplePaint.setAlpha(alpha);
                // Scaling the canvas around the centre grows the circle and its gradient together.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, ripplePaint);
                canvas.restore();
            }
        }
    }
}
