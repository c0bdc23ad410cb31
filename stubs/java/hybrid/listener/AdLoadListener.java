package hybrid.listener;

import hybrid.AdView2;

/**
 * Stand-in for the hybrid ad SDK's view-ad load callback (private SDK, not served).
 */
public interface AdLoadListener {

    void onAdLoaded(AdView2 ad);

    void onAdFailed(int code);
}
