package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the real library's native decoder cannot load on
 * a JVM): draws the image's first frame, decoded by BitmapFactory, and keeps the animation state
 * (running, loop count, recycled) without animating.
 */
public class GifDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean running;
    private int loopCount;
    private boolean recycled;

    /**
     * Declares no IOException; if decoding fails, frame is null and nothing is drawn. The
     * library's constructor declares IOException for data it cannot decode.
     */
    public GifDrawable(Resources res, int id) {
        frame = BitmapFactory.decodeResource(res, id);
    }

    /** Frees the frame; the drawable then draws nothing and does not start. */
    public void recycle() {
        running = false;
        recycled = true;
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }

    /** Rewinds to the first frame and plays from there. */
    public void reset() {
        if (!recycled) {
            running = true;
            invalidateSelf();
        }
    }

    /** How many times the animation plays; 0 means forever. */
    public void setLoopCount(int loopCount) {
        // Only stored and never read, because nothing plays here.
        this.loopCount = loopCount;
    }

    @Override
    public void start() {
        if (!recycled) {
            // Only sets the flag, and no frame ever advances, unlike the library, which animates.
            running = true;
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
