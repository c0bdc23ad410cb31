package hybrid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hybrid.listener.AdClickListener;

/**
 * Stand-in for the hybrid ad SDK's loaded view ad (private SDK, not served): a plain solid box
 * with the word "Ad". No ad network is reached.
 */
public class AdView2 {

    private final View view;
    private ViewGroup container;

    public AdView2(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.parseColor("#607D8B"));
        box.setMinHeight((int) (context.getResources().getDisplayMetrics().density * 100));
        view = box;
    }

    /** The same parentless view on every call; the caller adds it to its layout. */
    public View getView() {
        return view;
    }

    /** Only records the container the caller shows the view in. */
    public void attachTo(ViewGroup container) {
        this.container = container;
    }

    public void setAdClickListener(final AdClickListener listener) {
        view.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
    }
}
