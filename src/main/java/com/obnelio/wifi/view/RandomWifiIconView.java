/*
 * Shows a changing ring of Wi-Fi icons. Once started, a one-second animator repeats forever and on
 * each repeat rebuilds the children as one to six ImageViews. Each icon shows one of two Wi-Fi
 * drawables at even odds and fades in and out in turn. Its centre comes from the view size, the
 * radius and an angle that keeps growing across rounds, and is stored as a Point tag that onLayout
 * reads.
 */
package com.obnelio.wifi.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.swift.free.wifi.update.R;

import java.util.HashMap;
import java.util.Random;

public class RandomWifiIconView  extends ViewGroup {


    private Context context;
    /**
     * Degrees for the next icon; starts left of centre at 180 and adds 80 per icon, carried over
     * between rounds.
     */
    private float angle = 180f;
    /**
     * Base distance in pixels, 100dp plus 0.5; for example 300.5 at density 3.
     */
    private float radius = 0;
    private ObjectAnimator iconAnimator;

    public RandomWifiIconView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RandomWifiIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        iconViews = new HashMap<String, View>();
        radius = 0.5f + 100f * getResources().getDisplayMetrics().density;
    }

    private int getRandomCount() {
        return iconViews.size();
    }

    /**
     * Current round's icons, keyed by their index as a string; the index also sets each fade's
     * delay.
     */
    public HashMap<String, View> iconViews;

    /**
     * After cancel no repeat fires, so no new round is built; the current icons remain.
     */
    public void stopAnimation() {
        invalidate();
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
    }

    /**
     * Builds a new animator only when none is running. Icons first appear at the first repeat, one
     * second after starting.
     */
    public void startAnimation() {
        if (iconAnimator == null || !iconAnimator.isRunning()) {
            // The "icon" property is a dummy; each repeat rebuilds the icons
            iconAnimator = ObjectAnimator.ofInt(RandomWifiIconView.this, "icon", 0);
            iconAnimator.setDuration(1000);
            iconAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    populateIcons();
                    invalidate();
                }
            });
            // The repeats act as a one-second timer; reverse mode affects only the ignored "icon"
            // value.
            iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
            iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
            iconAnimator.start();
        }
    }

    /**
     * Only empties the map; the icon animator is not cancelled here, so stopping it is left to
     * stopAnimation.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        iconViews.clear();
    }

    /**
     * Needed by ObjectAnimator for the "icon" property: the getter gives the start value and the
     * setter discards updates.
     */
    public int getIcon() {
        return 0;
    }

    public void setIcon(int icon) {
    }

    public void populateIcons() {

        removeAllViewsInLayout();
        iconViews.clear();
        // nextInt(6) returns 0–5, so each round has 1 to 6 icons.
        int count = new Random().nextInt(6) + 1;
        for (int i = 0; i < count; i++) {
            View iconView = createIconView();
            iconView.setAlpha(0);
            addView(iconView);
            iconViews.put(String.valueOf(i), iconView);
        }
        requestLayout();
        //show
        for (int i = 0; i < getRandomCount(); i++) {
            if (iconViews != null) {
                if (iconViews.containsKey(String.valueOf(i))) {
                    final View iconView = iconViews.get(String.valueOf(i));
                    // Fade in, hold and fade out in three spans of roughly 333 ms within the
                    // one-second run.
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f, 1f, 0f);
                    alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            iconView.invalidate();
                        }
                    });
                    alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    alphaAnimation.setDuration(1000);
                    // The delay grows 200 ms per key; for example, the fourth icon (key "3")
                    // starts at 600 ms.
                    iconView.postDelayed(new DelayedAnimatorStarter(alphaAnimation), 200 * i);
                }
            }
        }
    }

    private View createIconView() {
        View iconView = new ImageView(this.context);

        int index = new Random().nextInt(100);
        // Uniform 0–99 draw: 50–99 picks wifi_ico and 0–49 picks wifi_ico_80, each half the time.
        if (index >= 50) {
            iconView.setBackgroundResource(R.drawable.wifi_ico);
        }else{
            iconView.setBackgroundResource(R.drawable.wifi_ico_80);
        }
        Point p = new Point();
        // Random distance between radius and 1.5 times radius, truncated to int; for example,
        // 300.5 × 1.2 gives 360.
        int r = (int) (radius * (1 + Math.random() / 2));
        // Positions come from the current width and height, so before the first layout they centre
        // on (0, 0). At 180 degrees the icon lies r pixels left of centre.
        p.x = (int) (getWidth() / 2 + r * Math.cos(Math.PI / 180 * (angle)));
        p.y = (int) (getHeight() / 2 + r * Math.sin(Math.PI / 180 * (angle)));
        angle = angle + 80f;
        iconView.setTag(p);
        return iconView;
    }

    /**
     * Every child needs a Point tag from createIconView; each child is centred on it using half
     * its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int n = 0; n < count; n++) {
            View child = getChildAt(n);
            Point p = (Point) child.getTag();
            child.layout(p.x - child.getMeasuredWidth() / 2, p.y - child.getMeasuredHeight() / 2,
                    p.x + child.getMeasuredWidth() / 2, p.y + child.getMeasuredHeight() / 2);
        }
    }

    /**
     * The default wrap-content params from addView let each icon measure to its drawable's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();

        for (int n = 0; n < count; n++) {
            View child = getChildAt(n);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Starts the wrapped fade when its postDelayed delay elapses.
     */
    private class DelayedAnimatorStarter implements Runnable {
        ObjectAnimator animator;

        public DelayedAnimatorStarter(ObjectAnimator animator) {
            this.animator = animator;
        }

        @Override
        public void run() {
            if (animator != null) {
                animator.start();
            }
        }
    }

}
