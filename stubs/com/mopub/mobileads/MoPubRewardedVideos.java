package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for MoPub's rewarded videos (an ad service, not available here): a load readies one
 * video for the unit (fails without a unit id); a ready video starts, completes and closes;
 * showing an unready one is a playback error. Events reach the listener on the main looper.
 */
public final class MoPubRewardedVideos {
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static MoPubRewardedVideoListener listener;

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        onMain(() -> {
            if (adUnitId.isEmpty()) {
                tell(l -> l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID));
            } else {
                // Any non-empty unit loads at once; MoPub requests an ad, which can fail for lack
                // of fill.
                loaded.add(adUnitId);
                tell(l -> l.onRewardedVideoLoadSuccess(adUnitId));
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean ready = loaded.remove(adUnitId);
        onMain(() -> {
            if (!ready) {
                tell(l -> l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE));
                return;
            }
            tell(l -> l.onRewardedVideoStarted(adUnitId));
            // The reward is empty here; MoPub's carries a label and amount.
            tell(l -> l.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward()));
            tell(l -> l.onRewardedVideoClosed(adUnitId));
        });
    }

    private static void onMain(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static void tell(Consumer<MoPubRewardedVideoListener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }
}
