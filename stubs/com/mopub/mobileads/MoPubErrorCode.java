package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes (an ad service, not available here): the ones its rewarded
 * videos stand-in gives.
 */
public enum MoPubErrorCode {
    /**
     * Only two of MoPub's codes.
     */
    MISSING_AD_UNIT_ID, VIDEO_NOT_AVAILABLE
}
