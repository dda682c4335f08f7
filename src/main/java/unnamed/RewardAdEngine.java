/*
 * Gives the base of the reward video engines: a subclass loads, checks and shows ads for a slot,
 * while the base keeps the unit config and the callbacks that learn of load and show results.
 * requestAd returns true when an ad is ready at once, and otherwise the load callback is told
 * later, through reportLoadSuccess, that the unit's ad is ready. Subclasses keep the current slot
 * and flow in the protected fields, so that the reports go out for the right slot.
 */
package unnamed;

import android.content.Context;

/**
 * Base of the engines that load and show reward videos of one configured unit for the app's slots.
 */
public abstract class RewardAdEngine {
    /**
     * The slot of the last request or show, and the flow it came in.
     */
    protected String slotId;
    /**
     * The base class never sets slotId or flow; subclasses set them when they request or show an
     * ad.
     */
    protected int flow;
    private final AdConfig.AdEngineConfig engineConfig;
    private final AdEngineCallbacks.AdEngineLoadCallback loadCallback;
    private final AdEngineCallbacks.AdEngineShowCallback showCallback;

    /**
     * The context is not kept by the base class; only the config and the two callbacks are stored.
     */
    public RewardAdEngine(Context context, AdConfig.AdEngineConfig engineConfig,
            AdEngineCallbacks.AdEngineLoadCallback loadCallback, AdEngineCallbacks.AdEngineShowCallback showCallback) {
        this.engineConfig = engineConfig;
        this.loadCallback = loadCallback;
        this.showCallback = showCallback;
    }

    /**
     * What a reported event was doing.
     */
    public enum AdAction {
        /**
         * The only action the events report so far is a load.
         */
        ACTION_LOAD
    }

    protected abstract AdPlatform getPlatform();

    /**
     * True when an ad is ready now; otherwise the load callback hears later.
     */
    public abstract boolean requestAd(String slotId, int flow);

    /**
     * Lets a caller check for a ready ad before calling showAd for the same slot.
     */
    public abstract boolean isAdReady(String slotId);

    public abstract void showAd(String slotId);

    /**
     * Tells the load callback that the unit's ad is ready for the current slot.
     */
    public abstract void reportLoadSuccess(String unitId);

    public AdConfig.AdEngineConfig getEngineConfig() {
        return engineConfig;
    }

    public AdEngineCallbacks.AdEngineLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public AdEngineCallbacks.AdEngineShowCallback getShowCallback() {
        return showCallback;
    }
}
