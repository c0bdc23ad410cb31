/*
 * Registers each activity with AppExitManager from onCreate until onDestroy, and finds the root
 * view of the activity's content.
 */
package com.obnelio.wifi.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obnelio.wifi.manager.AppExitManager;

/**
 * The app's activities: AppCompat, with access to the root of their content. Each one is known to
 * AppExitManager while it exists.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppExitManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list never holds an activity past its destroy.
        AppExitManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public View getRootView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The root is the first child of the android.R.id.content frame, which is the view passed
        // to setContentView; it is null before that call.
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    public View getSnackbarView() {
        return getRootView();
    }
}
