package hybrid.listener;

/**
 * Stand-in for the hybrid ad SDK's load callback of ads that come without a view (private SDK,
 * not served).
 */
public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int code);
}
