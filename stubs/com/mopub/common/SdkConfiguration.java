package com.mopub.common;

/**
 * Stand-in for MoPub's SDK configuration (an ad service, not available here), built from one of
 * the app's ad unit ids.
 */
public class SdkConfiguration {
    public static class Builder {
        /**
         * Drops the unit id MoPub keeps.
         */
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
