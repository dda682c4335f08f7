/*
 * Sends an intent as a local broadcast later, through a handler the caller supplies.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends the app's broadcasts inside the app (LocalBroadcastManager, the channel AppInstallUtil's
 * receivers listen on).
 */
public final class ConsumeManager {
    private ConsumeManager() {
    }

    /**
     * Broadcasts the intent (a new one when null) with the action, posted through the handler.
     */
    public static void send(final Context context, Handler handler, Intent intent, String action) {
        final Intent message = intent == null ? new Intent() : intent;
        // Set on the caller's thread before posting; an intent passed in is changed in place and
        // loses its old action.
        message.setAction(action);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, so delivery waits until that looper reaches it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(message);
            }
        });
    }
}
