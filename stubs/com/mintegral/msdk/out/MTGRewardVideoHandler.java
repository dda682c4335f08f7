package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Mintegral's reward video handler (an ad service, not available here): a load readies
 * one video for the unit (fails without a unit id); a ready video shows, is watched to the end and
 * closes with one reward named by the show's reward id; showing an unready one fails. Callbacks come
 * on the main looper.
 */
public class MTGRewardVideoHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                listener.onVideoLoadFail("EXCEPTION_UNIT_ID_EMPTY");
                return;
            }
            listener.onLoadSuccess(unitId);
            ready = true;
            listener.onVideoLoadSuccess(unitId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        final boolean shown = ready;
        ready = false;
        main.post(() -> {
            if (!shown) {
                listener.onShowFail("video not ready");
                return;
            }
            // A ready video always closes as fully watched with amount 1; Mintegral reports
            // whether it was watched and the configured amount.
            listener.onAdShow();
            listener.onAdClose(true, rewardId, 1);
        });
    }
}
