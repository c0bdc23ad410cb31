/*
 * Draws a faint full ring, then an arc from the top whose sweep is progress times 3.6 degrees,
 * with the percentage text in the centre. setProgress only stores the value and posts a redraw.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the progress (0-100) and shows it as "NN%" in its middle.
 * setProgress may be called from any thread.
 */
public class CirclePercentView extends View {

    private static final int RING_COLOR = 0x33FFFFFF;
    private static final int ARC_COLOR = 0xFF0CCFC4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * volatile, so a value written on a worker thread is seen by onDraw on the UI thread.
     */
    private volatile int progress;

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The ring is inset by its own stroke width, a twelfth of the smaller side. For a 240 px
        // view the stroke is 20 px and the oval runs from 20 to 220.
        float stroke = size / 12;
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(RING_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ARC_COLOR);
        // -90 starts the arc at twelve o'clock, so progress 50 sweeps 180 degrees to six o'clock.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        // The text uses ARC_COLOR, the last colour set. Adding size/14 lowers the baseline so the
        // digits sit near the centre.
        canvas.drawText(progress + "%", size / 2, size / 2 + size / 14, paint);
    }
}
