/*
 * Shared state for a platform's reward manager: a main-thread handler for posting work and a
 * thread-safe map from unit id to engine. Subclasses add reading their app key.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a platform's reward manager: the engine registered per unit id (the last registration
 * wins) and a handler on the main looper.
 */
public abstract class AdManagerBase {
    /**
     * Bound to the main looper, so anything posted runs on the UI thread no matter which thread
     * posts it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * ConcurrentHashMap lets engines register and deregister from any thread; it rejects a null
     * unit id or engine.
     */
    private final Map<String, RewardAdEngine> engines = new ConcurrentHashMap<>();

    /**
     * Reads the platform's app key from the ad config; false when there is none.
     */
    protected abstract boolean readAppKey();

    public void registerEngine(String unitId, RewardAdEngine engine) {
        engines.put(unitId, engine);
    }

    public void removeEngine(String unitId) {
        engines.remove(unitId);
    }

    /**
     * The engine registered for the unit id, or null.
     */
    public RewardAdEngine getEngine(String unitId) {
        return engines.get(unitId);
    }
}
