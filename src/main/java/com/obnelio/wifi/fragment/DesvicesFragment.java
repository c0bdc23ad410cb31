/*
 * Shows a scanning screen with a rotating pointer and an animated devices view while a background
 * ArpDeviceScanner run collects devices. The scan is started once, when the view is created; its
 * list comes back as message 0, is stored in scanResult, and is handed to the activity's
 * showDevicesResult only while the fragment is started. onStart replays a stored result, so a list
 * that arrived while stopped is delivered on the next start. onStart and onStop also start and
 * stop the two animations.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.utils.ArpDeviceScanner;
import com.obnelio.wifi.view.RandomDevicesView;

import java.util.ArrayList;

public class DesvicesFragment extends BaseFragment {
    private DevicesActivity activity;
    private RandomDevicesView devicesView;
    private ImageView pointerView;
    private ObjectAnimator rotateAnimator;

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment, and handleMessage runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                ArrayList<DeviceBean> list = (ArrayList<DeviceBean>) message.obj;
                // message.obj is the ArrayList built by scanRunnable. It is kept so that onStart
                // delivers a result that arrived while stopped.
                scanResult = list;
                if (resumed) {
                    activity.showDevicesResult(list);
                }
            }
        }
    };

    /**
     * True between onStart and onStop; despite its name it follows the started state, not
     * onResume.
     */
    private boolean resumed = false;
    /**
     * Latest scan list, null until the scan's message is handled.
     */
    private ArrayList<DeviceBean> scanResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast at creation; a host that is not a DevicesActivity throws ClassCastException here.
        activity = (DevicesActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        startRotation();
        // Once a list exists, every later start passes it again, so showDevicesResult can be
        // called more than once.
        if (scanResult != null) {
            activity.showDevicesResult(scanResult);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRotation();
        resumed = false;
    }

    private View createView() {
        Logger.debug("initView");
        View view = View.inflate(getContext(), R.layout.layout_devices_fragment, null);
        pointerView = view.findViewById(R.id.iv_pointer);
        devicesView = view.findViewById(R.id.random_devices_view);
        LinearLayout mainLayout = view.findViewById(R.id.main_layout);
        // One status row, built from the same row layout the boost screen uses and labelled with
        // the Connection string.
        View itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
        DevicesItemHolder devicesItemHolder = new DevicesItemHolder();
        devicesItemHolder.progressBar = itemView.findViewById(R.id.pr_loading);
        devicesItemHolder.textView = itemView.findViewById(R.id.tv_loading);
        devicesItemHolder.imageView = itemView.findViewById(R.id.iv_loading);
        itemView.setTag(devicesItemHolder);
        devicesItemHolder.textView.setText(getResources().getString(R.string.Connection));
        devicesItemHolder.textView.setTextColor(getResources().getColor(R.color.blueColor));
        mainLayout.addView(itemView);
        // The scan starts when the view is created, not in onStart. A result that arrives while
        // stopped is kept and delivered by the next onStart.
        BackgroundExecutor.execute(scanRunnable);
        return view;
    }

    private void startRotation() {
        // A new animator is built on each start; it turns the pointer 0 to 360 degrees every 3000
        // ms, repeating until stopRotation cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(pointerView, "rotation", 0f, 360f);
        rotateAnimator.setDuration(3000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
        devicesView.startAnimation();
    }

    private void stopRotation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        devicesView.stopAnimation();
    }


    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            ArpDeviceScanner scanner = new ArpDeviceScanner();
            // Runs on BackgroundExecutor's thread, not the main thread, and reads the fragment's
            // context there.
            ArrayList<DeviceBean> list = scanner.scanDevices(getContext());

            // Always sent; handleMessage checks resumed on the main thread, where onStart and
            // onStop change it.
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = list;
            handler.sendMessage(message);
        }
    };

    /**
     * Holder for the status row's widgets, stored as the row's tag.
     */
    public final class DevicesItemHolder {
        public ProgressBar progressBar;
        public TextView textView;
        public ImageView imageView;
    }
}
