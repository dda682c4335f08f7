package com.mopub.nativeads;

/**
 * Stand-in for MoPub's native ad (an ad service, not available here): the type only.
 */
public class NativeAd {
}
