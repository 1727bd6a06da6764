/*
 * Holds the tracker's configuration as a map of string keys to values, filled in the constructor.
 * Each key starts from a built-in default, and the two feature flags and the base host can then be
 * replaced. The feature flags come from the static booleans, and the base host can come from an
 * environment variable of the same name.
 */
package app.config;

import lib.tracking.sdk.network.SdkThreads;

import java.util.HashMap;

public class SdkConfig {

    /**
     * Both static flags are set once in the static block, and subscriptionEnabled copies
     * mopubIlrdEnabled, so they always hold the same value.
     */
    public static final Boolean mopubIlrdEnabled;

    public static final Boolean subscriptionEnabled;

    static {
        mopubIlrdEnabled = true;
        subscriptionEnabled = mopubIlrdEnabled;
    }

    public final HashMap<String, Object> values = new HashMap<>();

    public SdkConfig() {
        values.put("__tjn_config_mopub_ilrd", false);
        values.put("__tjn_config_subscription", false);
        values.put("__tjn_config_subscription_host", "https://subscription-server.staging.galdelia.com");
        values.put("__tjn_config_subscription_endpoint", "subscriptions");
        values.put("__tjn_config_base_host", "https://track.galdelia.com");

        // Both flags are true, so this check and the next always pass. The false defaults are then
        // replaced by true whatever the environment holds.
        if (mopubIlrdEnabled || !SdkThreads.isBlank(System.getenv("__tjn_config_mopub_ilrd"))) {
            values.put("__tjn_config_mopub_ilrd", mopubIlrdEnabled);
        }
        if (subscriptionEnabled || !SdkThreads.isBlank(System.getenv("__tjn_config_subscription"))) {
            values.put("__tjn_config_subscription", subscriptionEnabled);
        }
        // The tracker's server; a run points it elsewhere through the environment.
        if (!SdkThreads.isBlank(System.getenv("__tjn_config_base_host"))) {
            values.put("__tjn_config_base_host", System.getenv("__tjn_config_base_host"));
        }
    }
}
