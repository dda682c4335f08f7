/*
 * Two listener contracts a reward engine reports through: one for the outcome of loading a slot
 * and one for showing it, each failure carrying a reason string.
 */
package unnamed;

/**
 * What a reward engine tells its caller, per slot id.
 */
public interface AdEngineCallbacks {
    interface AdEngineLoadCallback {
        void onLoadSuccess(String slotId);

        void onLoadFailed(String slotId, String reason);
    }

    interface AdEngineShowCallback {
        void onShow(String slotId);

        void onShowFailed(String slotId, String reason);

        /**
         * The ad was closed; rewarded when it was watched to the end.
         */
        void onClosed(String slotId, boolean rewarded);
    }
}
