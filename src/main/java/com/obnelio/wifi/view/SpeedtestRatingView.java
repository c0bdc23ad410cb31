package com.obnelio.wifi.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;

public class SpeedtestRatingView extends FrameLayout {
    public SpeedtestRatingView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedtestRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        View ratingView = View.inflate(context, R.layout.layout_speed_rating, null);
        addView(ratingView);
        RatingBar ratingBar = (RatingBar) ratingView.findViewById(R.id.ratingbar);
        // Fires on any change, from the user or not; a value below 5 only logs.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Logger.log("ratingBar" + ratingBar + "rating:" + rating + "fromUser:" + fromUser);
                // The float comparison holds only at exactly 5, so for example 4.5 does nothing
                // beyond logging.
                if (rating == 5) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        // Required when the context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        });
    }
}
