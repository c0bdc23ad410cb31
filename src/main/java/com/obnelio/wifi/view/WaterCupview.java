/*
 * Clips the canvas to the largest circle centred in the view and fills it with the ball colour.
 * When waves are on, it also fills two regions whose tops are sine curves at the water level. The
 * setters only store a value and redraw, and setWaveShift is the property the controller animates
 * every frame.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round cup filled with water up to a level, its surface drawn as two sine waves (one behind,
 * one in front) that WaterCupController moves.
 */
public class WaterCupview extends View {

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    /**
     * 0 puts the water at the bottom edge; 1 puts it at the top.
     */
    private float waterLevelRatio;
    private boolean showWave;
    /** Wave height in thousandths of the view's height. */
    private int amplitude;
    /** Horizontal shift of the waves, in wave lengths (0..1). */
    private float waveShift;

    public WaterCupview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public void setBallBackgroudColor(int color) {
        ballPaint.setColor(color);
        invalidate();
    }

    public void setShowWave(boolean show) {
        showWave = show;
        invalidate();
    }

    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    public void setAmplitude(int amplitude) {
        this.amplitude = amplitude;
        invalidate();
    }

    public void setWaveShift(float shift) {
        waveShift = shift;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2;
        clip.reset();
        clip.addCircle(w / 2, h / 2, r, Path.Direction.CW);
        // save and restore limit the circular clip to this draw.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawCircle(w / 2, h / 2, r, ballPaint);
        if (showWave) {
            // The back wave is half a wave length ahead, so its crests sit over the front wave's
            // troughs.
            drawWave(canvas, behindPaint, waveShift + 0.5f);
            drawWave(canvas, frontPaint, waveShift);
        }
        canvas.restore();
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        float w = getWidth();
        float h = getHeight();
        // Screen y of the surface: ratio 0.4 on a 200 px view gives y 120.
        float level = h * (1 - waterLevelRatio);
        // amplitude 50 on a 200 px view gives 10 px.
        float amp = h * amplitude / 1000f;
        wave.reset();
        // The path starts at the bottom-left, follows the sine across, then closes at the
        // bottom-right, so the fill covers everything below the surface.
        wave.moveTo(0, h);
        for (float x = 0; x <= w; x += 4) {
            // One full sine period spans the width, sampled every 4 px. A shift of 0.25 moves the
            // curve a quarter of the width.
            wave.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * (x / w + shift)));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, paint);
    }
}
