/*
 * Keeps, in a static field, the Context the ad SDKs start with; it is null until the app calls
 * setContext.
 */
package unnamed;

import android.content.Context;

/**
 * The Context the ad SDKs are started with; the app sets it when it starts.
 */
public final class SdkContextHolder {
    private static Context context;

    private SdkContextHolder() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        // Null-safe: gives null when no context has been set, instead of throwing.
        return context == null ? null : context.getApplicationContext();
    }
}
