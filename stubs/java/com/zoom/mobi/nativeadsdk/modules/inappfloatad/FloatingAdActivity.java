package com.zoom.mobi.nativeadsdk.modules.inappfloatad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import hybrid.AdView2;

/**
 * Stand-in for the private native-ad SDK's full-screen ad screen: shows the placeholder ad and a
 * Close button that finishes it. The "float_type" extra (0 after a connect, 1 from the gift icon)
 * is read and logged.
 */
public class FloatingAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int floatType = getIntent().getIntExtra("float_type", 0);
        Log.d("FloatingAdActivity", "float_type " + floatType);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        root.addView(new AdView2(this).getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }
}
