/*
 * Process-wide singleton that initializes the MoPub SDK for rewarded videos and routes the SDK's
 * rewarded-video callbacks back to reward engines. init reads the app key and unit list from the
 * ad config, then starts SDK initialization; the init listener alone sets initialized, installs
 * the rewarded-video listener and, three seconds later, loads every configured unit. Load
 * callbacks are dispatched by unit id to engines registered through the base class, while
 * show-side callbacks go to the single pendingShow pair set by MopubRewardAdEngine.showAd, and
 * rewardEarned carries completion to the next close.
 */
package unnamed;

import android.paz.log.LocalLogTag;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.List;
import java.util.Set;

public class MopubRewardManager extends AdManagerBase {

    private static volatile MopubRewardManager instance = null;

    private String appKey;

    /**
     * Set by readAppKey from the config before the key lookup, and read by loadAllUnits once SDK
     * initialization has finished.
     */
    private List<String> unitIds;

    private boolean initialized;

    /**
     * Set true on completion and reset on every close, so the value passed to onClosed reflects
     * only the video just closed.
     */
    boolean rewardEarned = false;

    /**
     * Slot id and engine of the most recent showAd; one field serves every MopubRewardAdEngine, so
     * only one show can be tracked at a time.
     */
    public Pair<String, MopubRewardAdEngine> pendingShow;

    public static MopubRewardManager getInstance() {
        if (instance == null) {
            synchronized (MopubRewardManager.class) {
                if (instance == null) {
                    instance = new MopubRewardManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean readAppKey() {
        AdConfig adConfig = AdConfigManager.getAdConfig();
        if (adConfig == null) {
            AdEngineLog.error("init Mopub Reward failed, reason: no adConfig");
            return false;
        }

        // The unit list is stored even when the key lookup below fails.
        unitIds = adConfig.getUnitIds(AdPlatform.MOPUB_REWARD);

        List<AdConfig.AdConfigDspInfo> dspInfos = adConfig.getDspInfoList();
        if (dspInfos != null && !dspInfos.isEmpty()) {
            for (AdConfig.AdConfigDspInfo dspInfo : dspInfos) {
                if (AdPlatform.MOPUB_REWARD.toString().equals(dspInfo.getName())) {
                    appKey = dspInfo.getAppId();
                }
            }

            if (appKey == null) {
                AdEngineLog.error("init Mopub Reward failed, reason: no key");
                return false;
            }
        } else {
            AdEngineLog.error("init Mopub Reward failed, reason: no dspInfo");
            return false;
        }
        return true;
    }


    public void init() {
        AdEngineLog.info("init Mopub Reward start");
        // On failure initialized stays false, so the next requestAd in MopubRewardAdEngine calls
        // init again.
        if (!readAppKey()) {
            AdEngineLog.error("init Mopub Reward failed, reason: get appKey failed");
            return;
        }
        // initialized is not set here; it becomes true only when
        // initListener.onInitializationFinished runs, and an exception thrown here leaves it
        // false.
        try {

            // Create a SdkConfiguration Builder, passing in the configured key.

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(appKey)
                    .build();

            // Use your new SdkConfiguration to initialize the MoPub SDK.
            MoPub.initializeSdk(SdkContextHolder.getContext(),
                    sdkConfiguration,
                    initListener);
        } catch (Exception e) {
            AdEngineLog.error(" init Mopub Reward failed, exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //判断Mopub是否初始化成功了
    public boolean isInitialized() {
        return initialized;
    }

    //Mopub奖励视频的回调监听
    private MoPubRewardedVideoListener rewardListener = new MoPubRewardedVideoListener() {

        @LocalLogTag("core.andrutil.libnad.MopubRewardAdManager")
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String s) {
            AdEngineLog.info("onRewardedVideoLoad Success !");
            // The unit id the SDK reports is the key engines registered under in isAdReady; when
            // no engine is registered for it, the success is only logged.
            RewardAdEngine rewardAdEngine = getEngine(s);
            if (rewardAdEngine != null) {
                rewardAdEngine.reportLoadSuccess(s);
            }
        }

        @LocalLogTag("core.andrutil.libnad.MopubRewardAdManager")
        @Override
        public void onRewardedVideoLoadFailure(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {

            AdEngineLog.info("mopub onRewardedVideoLoad Failure !");
            RewardAdEngine rewardAdEngine = getEngine(s);
            if (rewardAdEngine != null) {
                // No null check on the load callback: MopubRewardAdEngine.isAdReady registers only
                // when a load callback exists.
                rewardAdEngine.getLoadCallback().onLoadFailed(rewardAdEngine.slotId, moPubErrorCode.toString());
                AdEventReporter.reportLoadFailure(rewardAdEngine.slotId, String.valueOf(rewardAdEngine.flow), moPubErrorCode.toString(),
                        AdPlatform.MOPUB_REWARD.toString(), s, null);

            }
        }

        @LocalLogTag("core.andrutil.libnad.MopubRewardAdEngine")
        @Override
        public void onRewardedVideoStarted(@NonNull String unitId) {
            AdEngineLog.info("mopub onRewardedVideo Started !");
            if (pendingShow != null && pendingShow.second.getShowCallback() != null) {
                pendingShow.second.getShowCallback().onShow(pendingShow.first);
                AdEventReporter.reportShow(pendingShow.first, AdPlatform.MOPUB_REWARD.toString(), unitId);
            }
            // The registration is dropped once playback starts, so later load results for this
            // unit reach no engine until isAdReady registers again.
            removeEngine(unitId);
        }

        @LocalLogTag("core.andrutil.libnad.MopubRewardAdEngine")
        @Override
        public void onRewardedVideoPlaybackError(@NonNull String unitId, @NonNull MoPubErrorCode moPubErrorCode) {
            AdEngineLog.info("mopub onRewardedVideo PlaybackError !");
            if (pendingShow != null && pendingShow.second.getShowCallback() != null) {
                // A playback error reports failure but leaves pendingShow set; it is set to null
                // only in onRewardedVideoClosed.
                pendingShow.second.getShowCallback().onShowFailed(pendingShow.first, "show ad error");
            }
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String unitId) {
            AdEngineLog.info("mopub onRewardedVideo Clicked !");
        }

        @LocalLogTag("core.andrutil.libnad.MopubRewardAdEngine")
        @Override
        public void onRewardedVideoClosed(@NonNull String unitId) {
            AdEngineLog.info("mopub onRewardedVideo Closed !");
            if (pendingShow != null && pendingShow.second.getShowCallback() != null) {
                // rewardEarned is true here only when onRewardedVideoCompleted arrived after the
                // previous close, i.e. for the video now closing.
                pendingShow.second.getShowCallback().onClosed(pendingShow.first, rewardEarned);

                pendingShow = null;
            }
            rewardEarned = false;
        }

        @LocalLogTag("core.andrutil.libnad.MopubRewardAdEngine")
        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> set, @NonNull MoPubReward moPubReward) {
            AdEngineLog.info("mopub onRewardedVideo  Completed !");
            rewardEarned = true;
        }
    };

    private SdkInitializationListener initListener = new SdkInitializationListener() {
        @Override
        public void onInitializationFinished() {
            /* MoPub SDK initialized. */
            AdEngineLog.info("init mopub Reward success ");
            initialized = true;
            // The rewarded-video listener is installed here, in the same callback that marks the
            // manager initialized.
            MoPubRewardedVideos.setRewardedVideoListener(rewardListener);

            // Preloading of every configured unit is deferred 3000 ms after initialization
            // completes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAllUnits();
                }
            },3000);

        }
    };

    private void loadAllUnits() {
        // Units are loaded without registering an engine, so a success from this preload is only
        // logged unless an engine has registered for that unit in the meantime.
        for (String unitId : unitIds) {
            MoPubRewardedVideos.loadRewardedVideo(unitId);
        }
    }

}
