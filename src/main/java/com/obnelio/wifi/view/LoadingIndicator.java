/*
 * Small loading spinner that draws through a DefaultIndicatorRenderer attached to it, using one
 * filled, anti-aliased paint in a fixed color. It measures to 45dp on each axis unless its parent
 * dictates otherwise. It starts the renderer's animation once, on its first layout, and each
 * onDraw passes the canvas and paint to the renderer.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingIndicator extends View {

    private static String color = "#0CCFC4";
    IndicatorRenderer renderer;
    Paint paint;

    private boolean layoutDone;

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LoadingIndicator(Context context) {
        super(context);
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        paint = new Paint();
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        createRenderer();
    }

    private void createRenderer() {
        renderer = new DefaultIndicatorRenderer();
        renderer.attach(this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes default to 45dp, for example 135 px at density 3.
        setMeasuredDimension(
                measureDimension(dpToPx(45), widthMeasureSpec),
                measureDimension(dpToPx(45), heightMeasureSpec));
    }

    /**
     * EXACTLY takes the spec size, and AT_MOST caps the default, so 135 px under a 100 px limit
     * gives 100. UNSPECIFIED keeps the default.
     */
    private int measureDimension(int size, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(size, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onLayout runs on every layout pass; this flag limits the start to the first pass.
        if(!layoutDone){
            layoutDone = true;
            startAnimation();
        }
    }

    void drawIndicator(Canvas canvas) {
        renderer.draw(canvas, paint);
    }

    void startAnimation() {
        renderer.start();
    }

    private int dpToPx(int dp) {
        // The cast truncates toward zero, so 45dp at density 1.5 gives 67 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }
}
