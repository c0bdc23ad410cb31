package com.obnelio.wifi.manager;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener for callers that only override onAnimationEnd. That also runs on cancel().
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
