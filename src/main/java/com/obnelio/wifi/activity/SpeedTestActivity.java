/*
 * Builds the speed-test screen by swapping fragments in one container: onCreate puts a
 * SpeedToolsFragment in rl_framet, and each onResult replaces it with a SpeedResultFragment whose
 * arguments are the type, message and isDone values. A feature chosen through FeatureListener
 * opens ToolGatherActivity with the feature number in the "toolsgather" extra. The started flag is
 * true only between onStart and onStop, and results that arrive outside that window are dropped.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.fragment.SpeedResultFragment;
import com.obnelio.wifi.fragment.SpeedToolsFragment;
import com.obnelio.wifi.listener.BoostResultListener;
import com.obnelio.wifi.listener.FeatureListener;

public class SpeedTestActivity extends BaseActivity implements BoostResultListener, FeatureListener {

    private FrameLayout fragmentContainer;
    private RelativeLayout closeLayout;
    /**
     * True from onStart until onStop; onResult reads it to decide whether to show a result.
     */
    private boolean started;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        initViews();
        showToolsFragment();
    }

    private void showToolsFragment() {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        SpeedToolsFragment toolsFragment = new SpeedToolsFragment();
        // replace leaves only one fragment in the container; onResult swaps the result fragment in
        // the same way.
        fragTransaction.replace(R.id.rl_framet, toolsFragment);
        fragTransaction.commit();
    }

    private void initViews() {
        closeLayout = (RelativeLayout) findViewById(R.id.rl_finish);
        fragmentContainer = (FrameLayout) findViewById(R.id.rl_framet);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        Logger.debug("csc", "onStart");
        started = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.debug("csc", "onstop");
        started = false;
        super.onStop();
    }

    @Override
    public void onResult(String type, String message, boolean isDone) {

        // Results that arrive while the activity is stopped are dropped, so no fragment
        // transaction runs on a stopped screen.
        if (!started) return;


        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        SpeedResultFragment fragment = new SpeedResultFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("message", message);
        bundle.putBoolean("isDone", isDone);

        fragment.setArguments(bundle);
        fragTransaction.replace(R.id.rl_framet, fragment);
        // commitAllowingStateLoss avoids the IllegalStateException that commit() throws once the
        // instance state has been saved, at the cost of losing this change if the activity is
        // recreated.
        fragTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onFeatureSelected(int feature) {
        // The feature number is passed unchanged as the "toolsgather" extra.
        startActivity(new Intent(this, ToolGatherActivity.class).putExtra("toolsgather", feature));
    }


}
