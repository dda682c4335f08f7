package com.mintegral.msdk.out;

import java.util.List;

/**
 * Stand-in for Mintegral's native listeners (an ad service, not available here).
 */
public interface NativeListener {
    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdClick(Campaign campaign);

        void onLoggingImpression(int adSourceType);
    }
}
