/*
 * Gives the base that each native ad engine extends: a subclass names its platform and loads ads,
 * while the base keeps the unit's engine config. The context argument is not kept by this base
 * class.
 */
package unnamed;

import android.content.Context;

/**
 * Base of the engines that load native ads for one configured unit.
 */
public abstract class NativeAdEngine {
    private final AdConfig.AdEngineConfig engineConfig;

    public NativeAdEngine(Context context, AdConfig.AdEngineConfig engineConfig) {
        this.engineConfig = engineConfig;
    }

    /**
     * Tells which ad network this engine loads from.
     */
    protected abstract AdPlatform adPlatform();

    /**
     * Loads an ad for the request and reports the renderer, an error or a click to the listener.
     */
    public abstract void loadAd(AdSlotRequest slotRequest, AdTemplate adTemplate, NativeAdEngineListener listener);

    public AdConfig.AdEngineConfig getEngineConfig() {
        return engineConfig;
    }
}
