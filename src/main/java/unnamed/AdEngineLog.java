/*
 * Static wrappers over android.util.Log that fix the tag, so every ad engine message can be
 * filtered under one tag.
 */
package unnamed;

import android.util.Log;

/**
 * Log of the ad engines, under the tag "AdEngine".
 */
public final class AdEngineLog {
    private static final String TAG = "AdEngine";

    private AdEngineLog() {
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
