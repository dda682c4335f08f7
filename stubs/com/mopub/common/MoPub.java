package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MoPub SDK (an ad service, not available here): init completes, and the listener
 * hears it on the main looper.
 */
public final class MoPub {
    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        // Ignores the configuration, which MoPub initializes with.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
