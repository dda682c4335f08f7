/*
 * Loads the ad config lazily from the app's assets with Gson and caches it in a static field.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the ad config shipped as the asset "ad_config.json", once it can be read.
 */
public final class AdConfigManager {
    private static AdConfig adConfig;

    private AdConfigManager() {
    }

    /**
     * The config, or null while there is no context or the asset can't be read.
     */
    public static synchronized AdConfig getAdConfig() {
        // A failed read leaves adConfig null, so the next call tries again; synchronized keeps two
        // callers from parsing at once.
        if (adConfig == null) {
            Reader reader = null;
            try {
                reader = new InputStreamReader(SdkContextHolder.getContext().getAssets().open("ad_config.json"), "UTF-8");
                adConfig = new Gson().fromJson(reader, AdConfig.class);
            } catch (Exception e) {
                AdEngineLog.error("ad config not read: " + e);
            } finally {
                // Runs on success and failure alike; reader is still null here when open itself
                // threw.
                IoUtil.closeQuietly(reader);
            }
        }
        return adConfig;
    }
}
