package hybrid.listener;

/**
 * Stand-in for the hybrid ad SDK's ad click callback (private SDK, not served).
 */
public interface AdClickListener {

    void onAdClick();
}
