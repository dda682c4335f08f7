package com.mopub.common;

/**
 * Stand-in for MoPub's init listener (an ad service, not available here).
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
