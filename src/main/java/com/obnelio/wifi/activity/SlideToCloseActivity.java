/*
 * Abstract base that exposes BaseActivity's root view as getRootLayout, which is null until
 * content is set.
 */
package com.obnelio.wifi.activity;

import android.view.View;

import com.obnelio.wifi.base.BaseActivity;

/**
 * The screens that close back to the one below them.
 */
public abstract class SlideToCloseActivity extends BaseActivity {

    public View getRootLayout() {
        return getRootView();
    }
}
