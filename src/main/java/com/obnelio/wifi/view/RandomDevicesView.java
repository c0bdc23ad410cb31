/*
 * Shows a changing ring of device icons. Once started, a one-second animator repeats forever, and
 * on each repeat it rebuilds the children as one to six ImageViews, each with a randomly weighted
 * device drawable, then fades them in and out one after another. createIconView works out each
 * icon's centre from the view size, the shared radius and the running angle, and stores it as a
 * Point tag. onMeasure then sizes the children and onLayout centres each one on its tag. The angle
 * field persists across rounds, so each round continues around the circle where the last one
 * stopped.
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

public class RandomDevicesView extends ViewGroup {

    private Context context;
    /**
     * Angle in degrees for the next icon. It starts at 180 (left of centre) and grows by 80 per
     * icon without ever being wrapped.
     */
    private float angle = 180f;
    /**
     * Base distance from the centre in pixels, 100dp plus 0.5; at density 2 it is 200.5.
     */
    private float radius = 0;
    private ObjectAnimator iconAnimator;

    public RandomDevicesView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RandomDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        iconViews = new HashMap<String, View>();
        radius = 0.5f + 100f * getResources().getDisplayMetrics().density;
    }

    /**
     * Number of icons in the current round, which is the count populateIcons just inserted, since
     * it clears the map first.
     */
    private int getRandomCount() {
        return iconViews.size();
    }

    /**
     * Icons of the current round, keyed "0", "1" and so on in creation order; populateIcons uses
     * the key's index for the fade delay.
     */
    public HashMap<String, View> iconViews;

    /**
     * Cancelling ends the repeat callbacks, so no new round is built; the icons already shown and
     * their pending fades are left alone.
     */
    public void stopAnimation() {
        invalidate();
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
    }

    /**
     * The guard keeps a second animator from being created while one runs. The first round appears
     * only at the first repeat, one second after start, because the repeat callback is not called
     * at start.
     */
    public void startAnimation() {
        if (iconAnimator == null || !iconAnimator.isRunning()) {
            // The "icon" property is a dummy; each repeat rebuilds the icons
            iconAnimator = ObjectAnimator.ofInt(RandomDevicesView.this, "icon", 0);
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
            // Infinite repeats turn the repeat callback into a one-second timer; the reverse mode
            // only flips the ignored dummy value.
            iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
            iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
            iconAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer before dropping the map, so no later repeat rebuilds icons in a detached
        // view.
        stopAnimation();
        iconViews.clear();
    }

    /**
     * This getter and setIcon let ObjectAnimator resolve the "icon" property by reflection. With
     * only one value given, the getter supplies the start value, and the setter discards whatever
     * it receives.
     */
    public int getIcon() {
        return 0;
    }

    public void setIcon(int icon) {
    }

    public void populateIcons() {

        // Removes last round's icons without requesting layout; the requestLayout call below
        // covers the new set once all of them are added.
        removeAllViewsInLayout();
        iconViews.clear();
        int count = new Random().nextInt(6) + 1;
        for (int i = 0; i < count; i++) {
            View iconView = createIconView();
            // Starts invisible, so each icon shows only when its own fade begins.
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
                    // Keyframes 0, 1, 1, 0 over 1000 ms split into three equal spans of about 333
                    // ms: fade in, hold, fade out.
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f, 1f, 0f);
                    alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            iconView.invalidate();
                        }
                    });
                    alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    alphaAnimation.setDuration(1000);
                    // Staggers by key index; with five icons the fades start at 0, 200, 400, 600
                    // and 800 ms.
                    iconView.postDelayed(new DelayedAnimatorStarter(alphaAnimation), 200 * i);
                }
            }
        }
    }

    /**
     * Picks a drawable from a uniform 0–99 draw: 10% camera, 15% comphone, 15% computer, 5% sound,
     * 15% laptop, 20% printer and 20% ipad.
     */
    private View createIconView() {
        View iconView = new ImageView(this.context);

        int index = new Random().nextInt(100);
        if (index < 10 && index >= 0) {
            iconView.setBackgroundResource(R.drawable.camera_ico_y);
        } else if (index < 25 && index >= 10) {
            iconView.setBackgroundResource(R.drawable.comphone_ico_y);
        } else if (index < 40 && index >= 25) {
            iconView.setBackgroundResource(R.drawable.computer_ico_y);
        } else if (index < 45 && index >= 40) {
            iconView.setBackgroundResource(R.drawable.sound_img_y);
        } else if (index < 60 && index >= 45) {
            iconView.setBackgroundResource(R.drawable.laptop_ico_y);
        } else if (index < 80 && index >= 60) {
            iconView.setBackgroundResource(R.drawable.printer_ico_y);
        }else{
            iconView.setBackgroundResource(R.drawable.ipad_ico_y);
        }

        Point p = new Point();
        // Distance between radius and 1.5 times radius; with radius 200.5 and Math.random() at 0.5
        // this is (int) 250.6 = 250.
        int r = (int) (radius * (1 + Math.random() / 2));
        // Uses the current view size, so icons created before the first layout are placed around
        // (0, 0). For example, angle 180 gives x = width/2 − r and y = height/2. The next icon, at
        // 260 degrees, sits left of and above the centre, since screen y grows downward.
        p.x = (int) (getWidth() / 2 + r * Math.cos(Math.PI / 180 * (angle)));
        p.y = (int) (getHeight() / 2 + r * Math.sin(Math.PI / 180 * (angle)));
        angle = angle + 80f;
        iconView.setTag(p);
        return iconView;
    }

    /**
     * Centres each child on its Point tag, using measured sizes halved with integer division.
     * Every child must carry such a tag, which only the icons from populateIcons do.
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
     * Children added by addView without layout params get wrap-content defaults, so each ImageView
     * measures to the size of its background drawable.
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
     * Holds one fade and starts it when the posted delay runs on the UI thread.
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
