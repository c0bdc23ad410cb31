/*
 * Runs a boost as a chain of fragments in one frame: a check step, a signal step and a wifi step,
 * followed by a result screen. showResult takes a step number and that step's outcome, stores the
 * outcome and swaps in the next fragment. The result fragment receives all three outcome strings
 * as arguments. A boost recorded in Prefs within the last ten minutes skips the chain and opens
 * the result screen directly.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.fragment.BoostCheckFragment;
import com.obnelio.wifi.fragment.BoostResultFragment;
import com.obnelio.wifi.fragment.BoostSinalFragment;
import com.obnelio.wifi.fragment.BoostWifiFragment;

public class BoostActivity extends BaseActivity {



    private RelativeLayout finishLayout;
    private FrameLayout frameLayout;
    private String checkResult = "";
    private String signalResult = "";
    private String boostResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        initViews();
        showInitialFragment();
    }

    private void showInitialFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With no stored time, the default of 0 makes the difference very large, so a first launch
        // starts at the check step.
        long lastBoostTime = Prefs.getLong("boost_time", 0L);
        // A boost within the last ten minutes goes straight to the result screen.
        if (System.currentTimeMillis() - lastBoostTime < 600000L) {
            BoostResultFragment fragment = new BoostResultFragment();
            Bundle bundle = new Bundle();
            // The result screen gets empty strings here because this new activity's outcome fields
            // have not been filled.
            bundle.putString("chceck", "");
            bundle.putString("singal", "");
            bundle.putString("boost", "");
            fragment.setArguments(bundle);
            transaction.replace(R.id.rl_frame, fragment);
        } else {
            transaction.replace(R.id.rl_frame, new BoostCheckFragment());
        }
        transaction.commit();
    }

    private void initViews() {
        finishLayout = (RelativeLayout) findViewById(R.id.rl_finish);

        frameLayout = (FrameLayout) findViewById(R.id.rl_frame);

        finishLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * States 0, 1 and 2 mean the check, signal and wifi steps have finished. Any other value
     * begins a transaction that is never committed, so the screen stays as it is. Example:
     * showResult(1, r) keeps r as signalResult and shows BoostWifiFragment.
     * commitAllowingStateLoss lets a call that arrives after state saving go through instead of
     * throwing, though the swap may be lost on restore.
     */
    public void showResult(int state,String result){
        FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();
        if(state==0){
            checkResult = result;
            transaction.replace(R.id.rl_frame, new BoostSinalFragment());
            transaction.commitAllowingStateLoss();
        }else if(state==1){
            signalResult = result;
            transaction.replace(R.id.rl_frame, new BoostWifiFragment());
            transaction.commitAllowingStateLoss();
        }else if(state==2){
            boostResult = result;
            BoostResultFragment fragment = new BoostResultFragment();
            Bundle b= new Bundle();
            b.putString("chceck", checkResult);
            b.putString("singal",signalResult);
            b.putString("boost", boostResult);
            fragment.setArguments(b);
            transaction.replace(R.id.rl_frame, fragment);
            transaction.commitAllowingStateLoss();
        }

    }

}
