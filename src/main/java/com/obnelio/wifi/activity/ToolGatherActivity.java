/*
 * Hosts one wifi tool at a time inside the rl_securit container and picks it from the int extra
 * "toolsgather". For the signal and boost tools it first reads the last SSID and time stored in
 * Prefs, and if the same network was handled under ten minutes ago it shows ToolsResultFragment
 * directly instead of rerunning the tool. Hosted fragments call back through onResult, which swaps
 * in a result fragment, and through onFeatureSelected, which switches to another tool. Both
 * callbacks act only while isStarted is true, which holds between onStart and onStop.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.fragment.SecurityFragment;
import com.obnelio.wifi.fragment.SingalFragment;
import com.obnelio.wifi.fragment.SpeedTestFragment;
import com.obnelio.wifi.fragment.ToolsResultFragment;
import com.obnelio.wifi.fragment.WifiBoostFragment;
import com.obnelio.wifi.listener.BoostResultListener;
import com.obnelio.wifi.listener.FeatureListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

public class ToolGatherActivity extends BaseActivity implements View.OnClickListener, BoostResultListener,FeatureListener{
    private TextView titleView;
    private RelativeLayout finishLayout;
    private int toolType;
    /**
     * Gate for the fragment callbacks: it is set in onStart and cleared in onStop, so a
     * transaction from a callback is only built while the activity is visible.
     */
    private boolean isStarted = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_gather);
        Intent intent = getIntent();
        Logger.log("fragmentType"+toolType);
        // A missing extra defaults to 2, which opens the wifi boost tool.
        this.toolType = intent.getIntExtra("toolsgather",2);
        Logger.log("fragmentType:"+toolType);
        // Must run before showFragment, which writes to titleView.
        bindViews();
        showFragment();
    }

    // True when the current network differs from the stored one or ten minutes have passed.
    private boolean isStale(String ssid, long timeStamp) {
        // SSIDs match without regard to case. For example, with "HomeNet" stored five minutes ago
        // and "homenet" now connected, the elapsed 300000 ms is under 600000, so the data is not
        // stale and the stored result is reused.
        return !ZoomyWifiManager.getInstance(this).getConnectedAccessPoint().getSsid().equalsIgnoreCase(ssid) || System.currentTimeMillis() - timeStamp >= 600000L ;
    }

    /**
     * Builds a single transaction that replaces whatever is in rl_securit with the fragment for
     * toolType and sets the title to match. It uses commit(), so it must run before the activity
     * state is saved, and both of its callers in this class make sure of that.
     */
    private void showFragment() {
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        // Values outside 0 to 3 add no fragment and leave the title as the layout sets it. commit()
        // below still runs.
        switch (this.toolType) {
            case 0:
                titleView.setText(getResources().getString(R.string.sec));
                ft.replace(R.id.rl_securit, new SecurityFragment());
                break;
            case 1:
                titleView.setText(getResources().getString(R.string.signal_optimizer));
                // If no time was ever stored the default 0L is used, and the current time minus 0
                // always exceeds ten minutes, so a fresh SingalFragment is shown.
                if(isStale(Prefs.getString("last_signal_ssid", ""), Prefs.getLong("last_signal_time", 0L))){
                    Logger.log("signal");
                    ft.replace(R.id.rl_securit, new SingalFragment());
                }else{
                    Logger.log("signal1");
                    // The result screen gets an empty message and isDone true, marking the recent
                    // run as already finished.
                    ToolsResultFragment fragment=new ToolsResultFragment();
                    Bundle bundle=new Bundle();
                    bundle.putInt("type", toolType);
                    bundle.putString("message", "");
                    bundle.putBoolean("isDone", true);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.rl_securit,fragment );
                }
                break;
            case 2:
                titleView.setText(getResources().getString(R.string.wifi_boost));
                // Same staleness rule as the signal case, but it uses the boost-specific keys, so
                // each tool tracks its own last run.
                if(isStale(Prefs.getString("last_boost_ssid", ""), Prefs.getLong("last_boost_time", 0L))){
                    Logger.log("boost");
                    ft.replace(R.id.rl_securit, new WifiBoostFragment());
                }else{
                    Logger.log("boost1");
                    ToolsResultFragment fragment=new ToolsResultFragment();
                    Bundle bundle=new Bundle();
                    bundle.putInt("type", toolType);
                    bundle.putString("message", "");
                    bundle.putBoolean("isDone", true);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.rl_securit,fragment );
                }
                break;
            case 3:
                titleView.setText(getResources().getString(R.string.speed_test));
                ft.replace(R.id.rl_securit, new SpeedTestFragment());
                break;
        }
        ft.commit();
    }

    /**
     * Caches the title and close-button views and routes close clicks to onClick.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title_finish);
        finishLayout = (RelativeLayout) findViewById(R.id.tools_gather_finish);
        finishLayout.setOnClickListener(this);
    }

    /**
     * Only the close layout is registered here, and it ends the activity.
     */
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.tools_gather_finish:
               finish();
               break;
       }
    }

    @Override
    public void onResult(String type, String message, boolean isDone) {
        Logger.log("onMissionComlete");
        if (this.isStarted)
        {
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
            ToolsResultFragment fragment=new ToolsResultFragment();
            Bundle bundle=new Bundle();
            // The message is passed under the "message" key, with the tool type; the type argument
            // is not used.
            bundle.putInt("type", toolType);
            bundle.putString("message", message);
            bundle.putBoolean("isDone", isDone);
            fragment.setArguments(bundle);
            ft.replace(R.id.rl_securit,fragment );
            // commitAllowingStateLoss does not throw if the state was already saved, but in that
            // case the result screen may not survive a restore.
            ft.commitAllowingStateLoss();
        }
    }

    public void onStart()
    {
        super.onStart();
        this.isStarted = true;
    }

    public void onStop()
    {
        super.onStop();
        this.isStarted = false;
    }

    @Override
    public void onFeatureSelected(int toolType) {
        if (this.isStarted) {
            this.toolType = toolType;
            if (this.toolType == 0){
                titleView.setText(getResources().getString(R.string.sec));
            } else if (this.toolType == 1){
                titleView.setText(getResources().getString(R.string.signal_optimizer));
            } else if (this.toolType == 2){
                titleView.setText(getResources().getString(R.string.wifi_boost_title));
            } else if (this.toolType == 3){
                titleView.setText(getResources().getString(R.string.test_speed));
            }
            showFragment();
            return;
        }
        return;
    }
}
