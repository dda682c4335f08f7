/*
 * Checks whether a network is connected and applies preference edits.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check and preference writes.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Applies the edit; the new value is readable at once, the file is written in the background.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        // apply does not report failure, unlike commit, so a failed disk write goes unseen by the
        // caller.
        editor.apply();
    }
}
