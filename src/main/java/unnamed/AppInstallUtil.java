/*
 * Thin helpers around LocalBroadcastManager: register or unregister a receiver, and build the
 * filter it listens with. These broadcasts never leave the app's process.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registers receivers for the app's own broadcasts (the channel ConsumeManager sends on).
 */
public final class AppInstallUtil {
    private AppInstallUtil() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Unregistering needs the same receiver object that was registered; a different instance
        // leaves the first one receiving.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * A filter of the actions, with the data scheme when one is given.
     */
    public static IntentFilter createIntentFilter(String dataScheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // With a scheme set, only intents whose data uses that scheme match, and intents with no
        // data are rejected.
        if (dataScheme != null) {
            filter.addDataScheme(dataScheme);
        }
        return filter;
    }
}
