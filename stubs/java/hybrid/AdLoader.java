package hybrid;

import android.os.Handler;
import android.os.Looper;

import com.obnelio.common.util.AppContext;

import hybrid.listener.AdListener;
import hybrid.listener.AdLoadListener;

/**
 * Stand-in for the hybrid ad SDK's loader (private SDK, not served). A load answers later on the
 * main thread with a placeholder ad; no ad network is reached. {@link #failLoads} makes loads fail.
 */
public class AdLoader {

    /** Error code passed to onAdFailed while {@link #failLoads} is set. */
    public static final int ERROR_NO_FILL = 3;

    /** When true, every load answers onAdFailed(ERROR_NO_FILL) (for tests). */
    public static volatile boolean failLoads = false;

    public static void load(HybridAdPlacement placement, final AdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    listener.onAdFailed(ERROR_NO_FILL);
                } else {
                    listener.onAdLoaded(new AdView2(AppContext.get()));
                }
            }
        });
    }

    public static void load(HybridAdPlacement placement, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    listener.onAdFailed(ERROR_NO_FILL);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
