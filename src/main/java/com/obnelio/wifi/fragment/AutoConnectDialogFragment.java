/*
 * Shows a scripted list of connection steps while listening to ZoomyWifiManager connect events,
 * then ends on a success or failure panel. onCreateView starts addItemRunnable, which adds up to
 * four step rows on the main-thread handler at random 100–499 ms intervals. stepIndex and
 * itemViews are shared by that runnable and the listener callbacks. The listener is registered in
 * onResume and removed in onPause, which also dismisses the dialog. A connection or
 * ALREADY_CONNECTED leads to showSuccess and a delayed activity launch; a disconnect, failed check
 * or other failure leads to showFailure.
 */
package com.obnelio.wifi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.zoom.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.DimenUtils;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.view.TickAnimationView;
import com.obnelio.wifilib.listener.WifiConnectListener;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AutoConnectDialogFragment extends DialogFragment implements WifiConnectListener {

    private ZoomyWifiManager wifiManager;
    private RelativeLayout failLayout;
    private RelativeLayout successLayout;
    private TickAnimationView tickView;
    private TextView wifisText;
    private TextView connectingText;
    private LinearLayout itemLayout;
    private ScrollView scrollView;
    /**
     * Main-looper handler that runs the step rows and the delayed closes; onPause clears all of
     * its callbacks through removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the listener callbacks: 1 connecting, 2 disconnected, 3 connected without check, 4
     * connected.
     */
    private int status;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Number of step rows added by addItemRunnable, from 0 to 4; row stepIndex-1 is the one still
     * showing its spinner.
     */
    private int stepIndex;
    /**
     * Rows in the order they were added; the callbacks update either the last entry or entry
     * stepIndex-1.
     */
    private List<View> itemViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        wifiManager = ZoomyWifiManager.getInstance(getContext());
        itemViews = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.layout_lnit_dialog, container);
        itemLayout = (LinearLayout) rootView.findViewById(R.id.item_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.main_layout);
        wifisText = (TextView) rootView.findViewById(R.id.tv_wifis);
        connectingText = (TextView) rootView.findViewById(R.id.connecting_text);
        successLayout = (RelativeLayout) rootView.findViewById(R.id.success_layout);
        failLayout = (RelativeLayout) rootView.findViewById(R.id.fail_layout);
        // The header shows the connected access point's name; a null return from
        // getConnectedAccessPoint would throw here.
        wifisText.setText(wifiManager.getConnectedAccessPoint().getName());
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        tickView = (TickAnimationView) rootView.findViewById(R.id.tick_animation_view);
        rootView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only the first step is posted here; each later step is rescheduled by the runnable
        // itself.
        handler.post(addItemRunnable);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeConnectListener in onPause, so callbacks arrive only between resume and
        // pause.
        wifiManager.addConnectListener(this);
        // Sizes the window to 290 by 270 dp, converted through DimenUtils, and stops touches
        // outside it from closing the dialog.
        getDialog().getWindow().setLayout(DimenUtils.dpToPx(AppContext.get(), 290), DimenUtils.dpToPx(AppContext.get(), 270));
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Pausing ends the whole flow: the listener is removed, pending step runs and the delayed close
     * after success or failure are dropped and the dialog is dismissed, so it never survives a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        wifiManager.removeConnectListener(this);
        handler.removeCallbacksAndMessages(null);
        stopAddingItems();
        stopAndDismiss();
    }

    /**
     * Removes only addItemRunnable; delayed closes queued by showSuccess or showFailure stay
     * pending.
     */
    private void stopAddingItems() {
        try {
            handler.removeCallbacks(addItemRunnable);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    private void stopAndDismiss() {
        stopAddingItems();
        dismiss();
    }


    /**
     * Adds one step item per run, after first completing the previous item (spinner hidden, point
     * icon, body colour). Items for steps 0–3 go into the layout. The run that adds the item for
     * step 2 is the last one to reschedule, so step 3 keeps its spinner until the result.
     */
    private Runnable addItemRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishes the previous row only for stepIndex 1 to 3; at stepIndex 0 there is no
            // previous row. When stepIndex is 2, for example, row 1 loses its spinner and gets the
            // point icon and body colour.
            if (itemViews != null && itemViews.size() > 0 && stepIndex != 0 && itemViews.get(stepIndex - 1) != null && stepIndex < 4) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) itemViews.get(stepIndex - 1).getTag();
                itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                itemViewHolder.icon.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.point_ico));
                itemViewHolder.label.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                itemViewHolder.icon.setVisibility(View.VISIBLE);
            }
            View view = LayoutInflater.from(AppContext.get())
                    .inflate(R.layout.layout_autoconnect_dialog_item, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder();
            itemViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
            itemViewHolder.label = (TextView) view.findViewById(R.id.tv_loading);
            itemViewHolder.icon = (ImageView) view.findViewById(R.id.iv_loading);
            view.setTag(itemViewHolder);
            itemViews.add(view);
            // Label order by step: 0 initialized, 1 obtained online pass, 2 auto connect
            // description, 3 connecting with online pass.
            if (stepIndex == 0) {
                itemViewHolder.label.setText(getResources().getString(R.string.initilalized));
            } else if (stepIndex == 2) {
                itemViewHolder.label.setText(getResources().getString(R.string.auto_connect_desc));
            } else if (stepIndex == 1) {
                itemViewHolder.label.setText(getResources().getString(R.string.obtained_online_pass));
            } else if (stepIndex == 3) {
                itemViewHolder.label.setText(getResources().getString(R.string.connecting_with_online_pass));
            }
            Logger.log("csc", stepIndex);

            // If the runnable were posted again after four rows, stepIndex would be 4 and the new
            // row would go into itemViews only, not into the layout.
            if (stepIndex < 4) {
                Logger.log("csc", "addview");
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , DimenUtils.dpToPx(AppContext.get(), 40));
                itemLayout.addView(view, params);
                stepIndex++;
                // Removes any other queued copy before scheduling the next one, so at most one run
                // is pending.
                stopAddingItems();
                Random random = new Random();
                if (stepIndex < 4) {
                    // nextInt(400) gives 0–399, so the next row follows after 100 to 499 ms; no
                    // further run is scheduled once four rows exist.
                    handler.postDelayed(this, random.nextInt(400) + 100);
                }
            }
            // Posted so the scroll happens after the new row has been laid out and counts in the
            // scroll range.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    };

    @Override
    public void onWifiConnecting(ConnectAccessPoint wifi) {
        status = 1;
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void onWifiConnected(ConnectAccessPoint wifi, String address, long startTime) {
        Logger.log("auto onWifiConnected");
        status = 4;
        stopAddingItems();
        // Marks the last added row, whichever step it was, as connected, with the point icon and
        // body colour.
        if (itemViews != null && itemViews.size() > 0 && stepIndex > 0 && itemViews.get(itemViews.size() - 1) != null) {
            Logger.log("add1");
            ItemViewHolder itemViewHolder = (ItemViewHolder) itemViews.get(itemViews.size() - 1).getTag();
            itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
            itemViewHolder.label.setTextColor(getResources().getColor(R.color.colorWifiListBody));
            itemViewHolder.label.setText(getResources().getString(R.string.connected));
            itemViewHolder.icon.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.point_ico));
            itemViewHolder.icon.setVisibility(View.VISIBLE);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        showSuccess();
    }


    /**
     * Swaps the step list for the success panel and tick animation. After 1000 ms it dismisses and
     * starts FloatingAdActivity in a new task with float_type 0. onPause removes this delayed
     * callback; stopAddingItems does not.
     */
    private void showSuccess() {
        connectingText.setText("");
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        tickView.startTick();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Intent intent = new Intent(AppContext.get(), FloatingAdActivity.class);
                intent.putExtra("float_type", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }, 1000);

    }

    /**
     * Hides the step list and spinner, shows the fail panel, and dismisses after 1000 ms; onPause
     * is the only place this delayed close is removed.
     */
    private void showFailure() {
        connectingText.setText("");
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }


    @Override
    public void onWifiConnectedNotCheck(ConnectAccessPoint wifi) {
        Logger.log("onWifiConnectedNotCheck");
        stopAddingItems();
        status = 3;
        Logger.log("csc", "mStatus" + stepIndex);
        try {
            // Finishes row stepIndex-1 without changing its icon drawable. If size is greater than
            // 0 while stepIndex is 0, get(-1) throws; the catch then logs it and adds no row.
            if (itemViews != null && itemViews.size() > 0 && itemViews.get(stepIndex - 1) != null) {
                Logger.log("add2");
                ItemViewHolder itemViewHolder = (ItemViewHolder) itemViews.get(stepIndex - 1).getTag();
                itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                itemViewHolder.label.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                itemViewHolder.icon.setVisibility(View.VISIBLE);
            }
            View view = LayoutInflater.from(AppContext.get())
                    .inflate(R.layout.layout_autoconnect_dialog_item, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder();
            itemViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
            itemViewHolder.label = (TextView) view.findViewById(R.id.tv_loading);
            itemViewHolder.icon = (ImageView) view.findViewById(R.id.iv_loading);
            view.setTag(itemViewHolder);
            // Appends a connected-with-password row outside the four scripted steps.
            itemViewHolder.label.setText(getResources().getString(R.string.connected_with_pass));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , DimenUtils.dpToPx(AppContext.get(), 40));
            // stepIndex is left unchanged, so a later onWifiConnected or failure callback updates
            // this new row as the last one.
            itemViews.add(view);
            itemLayout.addView(view, params);
        } catch (Exception e) {
            Logger.logError(e);
        }

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onWifiDisconnecting(ConnectAccessPoint wifi) {

        // Only logs; the dialog does not react to a disconnect starting.
        Logger.log("auto onWifiDisconnected");
    }

    @Override
    public void onConnectFreeWifiFailure(ConnectAccessPoint wifi, int reason) {
        Logger.log("onConnectFreeWifiFailure");
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        stopAddingItems();
        // ALREADY_CONNECTED takes the success path instead of the failure path.
        if (reason == ZoomyWifiConstant.ALREADY_CONNECTED) {
            showSuccess();
        } else {

            // Only the last row is relabelled as failed with the warning icon; earlier rows keep
            // whatever state they had.
            if (itemViews != null && itemViews.size() > 0 && stepIndex > 0 && itemViews.get(itemViews.size() - 1) != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) itemViews.get(itemViews.size() - 1).getTag();
                itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
                itemViewHolder.label.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                itemViewHolder.label.setText(getResources().getString(R.string.wifi_connect_failed));
                itemViewHolder.icon.setVisibility(View.VISIBLE);
                itemViewHolder.icon.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.warning_icon_loading));
            }
            showFailure();
        }
    }


    @Override
    public void onWifiCheckFailed(ConnectAccessPoint wifi, String address, long startTime) {
        // Shows the fail panel without stopping addItemRunnable or relabelling any row.
        showFailure();
    }

    @Override
    public void onWifiDisconnected(ConnectAccessPoint wifi) {
        Logger.log("auto onWifiDisconnected");
        status = 2;
        stopAddingItems();
        // The last row keeps its current label here; only the panel changes.
        showFailure();
    }


    /**
     * Views of one step row, stored as the row's tag so the runnable and callbacks can reach them
     * through getTag.
     */
    public final class ItemViewHolder {
        public TextView label;
        public ProgressBar progressBar;
        public ImageView icon;
    }
}
