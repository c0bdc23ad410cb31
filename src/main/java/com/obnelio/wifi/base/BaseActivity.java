package com.obnelio.wifi.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's activities: AppCompat, with access to the root of their content.
 */
public class BaseActivity extends AppCompatActivity {

    public View getRootView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    public View getSnackbarView() {
        return getRootView();
    }
}
