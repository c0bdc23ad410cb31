/*
 * Shows a device scan in a single frame. When showDevicesResult is called with the devices found,
 * it replaces the scan with a result fragment that receives the list as an argument. The close
 * area only finishes the activity.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.fragment.DesvicesFragment;
import com.obnelio.wifi.fragment.DevicesResultFragment;

import java.util.ArrayList;

public class DevicesActivity extends BaseActivity {

    private RelativeLayout finishLayout;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        initViews();
        showDevicesFragment();

    }

    private void showDevicesFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_framet, new DesvicesFragment());
        transaction.commit();
    }

    private void initViews() {
        finishLayout = (RelativeLayout) findViewById(R.id.rl_finish);

        frameLayout = (FrameLayout) findViewById(R.id.rl_framet);

        finishLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The list is stored as a Serializable under the devices key, so its elements must be
     * serializable when the bundle is saved. commitAllowingStateLoss lets a call that arrives
     * after state saving proceed instead of throwing.
     */
    public void showDevicesResult(ArrayList<DeviceBean> devicesList){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DevicesResultFragment fragment = new DevicesResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devices", devicesList);
        fragment.setArguments(bundle);
        transaction.replace(R.id.rl_framet, fragment);
        transaction.commitAllowingStateLoss();
    }
}
