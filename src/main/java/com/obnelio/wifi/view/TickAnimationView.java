/*
 * Draws a circle and then a check mark, both revealed by one progress value that startTick
 * animates from 0 to 1 over 600 ms. onDraw turns that value into how much of each shape to stroke.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.swift.free.wifi.update.R;

/**
 * Check mark in a circle that draws itself stroke by stroke once startTick() is called.
 */
public class TickAnimationView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path drawnPath = new Path();
    /**
     * Stays 0 until startTick runs, so the arc sweeps 0 degrees and the tick is skipped.
     */
    private float progress;

    public TickAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.blueColor));
        // A 4 dp stroke, converted to pixels by the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startTick() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Insetting by the stroke width keeps the ring inside the view's bounds.
        float inset = paint.getStrokeWidth();
        // The circle takes the first half of the animation, the tick the second.
        canvas.drawArc(inset, inset, w - inset, h - inset, -90, 360 * Math.min(1f, progress * 2), false, paint);
        // For example, progress 0.25 gives a half circle. Past 0.5 the circle is full and the tick
        // begins.
        if (progress > 0.5f) {
            Path tick = new Path();
            // Tick points are fractions of width and height, so the mark scales with the view.
            tick.moveTo(w * 0.28f, h * 0.52f);
            tick.lineTo(w * 0.44f, h * 0.68f);
            tick.lineTo(w * 0.72f, h * 0.36f);
            PathMeasure measure = new PathMeasure(tick, false);
            drawnPath.reset();
            // The drawn length grows from 0 at progress 0.5 to the whole path at 1; at 0.75, half
            // the tick is drawn. Resetting drawnPath first keeps earlier frames out of it.
            measure.getSegment(0, measure.getLength() * (progress - 0.5f) * 2, drawnPath, true);
            canvas.drawPath(drawnPath, paint);
        }
    }
}
