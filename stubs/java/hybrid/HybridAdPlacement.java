package hybrid;

/**
 * Stand-in for the hybrid ad SDK's placement names (the SDK is private; no registry serves it).
 */
public enum HybridAdPlacement {
    floating_ad, tools_ad
}
