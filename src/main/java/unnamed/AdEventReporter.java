/*
 * Turns each ad engine event into one EventLogger entry: a fixed EventType plus its arguments
 * joined by commas, in the order given.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Hands the ad engines' events to EventLogger, each value its parts joined with ",".
 */
public final class AdEventReporter {
    private AdEventReporter() {
    }

    public static void reportFailure(String slotId, String flow, String reason, String action) {
        log(EventType.AD_FAILURE, slotId, flow, reason, action);
    }

    public static void reportSuccess(String slotId, int flow, String platform, String unitId) {
        log(EventType.AD_SUCCESS, slotId, flow, platform, unitId);
    }

    public static void reportInitFailure(String platform, String reason) {
        log(EventType.AD_INIT_FAILURE, platform, reason);
    }

    public static void reportInit(String platform) {
        log(EventType.AD_INIT, platform);
    }

    public static void reportLoadFailure(String slotId, String flow, String error, String platform, String unitId, String extra) {
        log(EventType.AD_LOAD_FAILURE, slotId, flow, error, platform, unitId, extra);
    }

    public static void reportShow(String slotId, String platform, String unitId) {
        log(EventType.AD_SHOW, slotId, platform, unitId);
    }

    private static void log(EventType type, Object... parts) {
        // TextUtils.join calls toString on each part, so an int flow prints as digits and a null
        // part prints as null; e.g. reportShow("s1", "MopubReward", "u1") logs
        // "s1,MopubReward,u1".
        EventLogger.getInstance().log(type, TextUtils.join(",", parts));
    }
}
