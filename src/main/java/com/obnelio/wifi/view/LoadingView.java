/*
 * Container that inflates layout_loading, adds it as a child and keeps a reference to the
 * LoadingIndicator found in it by id.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;

public class LoadingView extends RelativeLayout {
    private Context context;

    private LoadingIndicator indicator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, which does the inflation
        // for all three constructors.
        this(context, attrs, -1);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated without a parent, so addView below attaches it with this layout's default
        // layout params.
        View view = View.inflate(context, R.layout.layout_loading, null);
        indicator = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        Logger.log("loadingView");
        addView(view);
    }
}
