/*
 * Requests and shows Mintegral reward videos for one unit id, sharing state with other engines
 * through the MobvistaRewardManager singleton. requestAd first checks that the manager is
 * initialized, then asks isAdReady, which starts a load through loadRewardVideo when the manager
 * holds no ad data for the unit. The resulting MobvistaRewardAdData is stored in the manager under
 * the unit id. Load results reach this engine's load callback, while show events go to the engine
 * registered for the unit; ad data and registration are dropped after a load failure, a show
 * failure or a close.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

public class MobvistaRewardAdEngine extends RewardAdEngine {

    /**
     * Handler built by the latest loadRewardVideo call; the same object is held inside the ad data
     * stored in the manager.
     */
    private MTGRewardVideoHandler rewardVideoHandler;
    private String unitId;

    public MobvistaRewardAdEngine(Context context, AdConfig.AdEngineConfig config, AdEngineCallbacks.AdEngineLoadCallback loadCallback, AdEngineCallbacks.AdEngineShowCallback showCallback) {
        super(context, config, loadCallback, showCallback);
        this.unitId = getEngineConfig().getUnitId();
    }

    @Override
    protected AdPlatform getPlatform() {
        return AdPlatform.MOBVISTA_REWARD;
    }

    @Override
    public boolean requestAd(String slotId, int flow) {
        boolean loadSuccess = false;
        this.slotId = slotId;
        this.flow = flow;

        // When the manager is not initialized the request fails at once and init is started; this
        // call does not retry the load afterwards, so the caller has to request again.
        if (!MobvistaRewardManager.getInstance().isInitialized()) {
            if (getLoadCallback() != null) {
                getLoadCallback().onLoadFailed(slotId, "dsp not init");
            }
            AdEngineLog.info("OperateAdByEngine flow dsp not init  slotId:" + slotId + " flow:" + flow);
            AdEventReporter.reportFailure(slotId, String.valueOf(flow), " dsp not init  dsp name:" + getPlatform(), RewardAdEngine.AdAction.ACTION_LOAD.toString());
            MobvistaRewardManager.getInstance().init();
        } else if (isAdReady(slotId)) {
            reportLoadSuccess(unitId);
            loadSuccess = true;
        } else {
            if (getLoadCallback() != null) {
                MobvistaRewardManager.getInstance().registerEngine(unitId, this);
            }
        }

        return loadSuccess;
    }


    @Override
    public boolean isAdReady(String slotId) {

        this.slotId = slotId;
        // A null entry means no load was started for the unit yet, or the last one failed, failed
        // to show or was closed and removed, so a fresh load starts here as a side effect of the
        // readiness check.
        MobvistaRewardAdData data = MobvistaRewardManager.getInstance().getAdData(unitId);
        if (data == null) {
            AdEngineLog.info("MobvistaEngine isReady false, AdData == null");
            loadRewardVideo();
            return false;
        }
        if (data.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void showAd(String slotId) {
        this.slotId = slotId;
        // Showing happens only when stored data reports ready; otherwise the call does nothing and
        // no show callback fires. Registering this engine first is what lets the listener's show
        // events reach it.
        if (MobvistaRewardManager.getInstance().getAdData(unitId) != null && MobvistaRewardManager.getInstance().getAdData(unitId).isReady()) {
            MobvistaRewardManager.getInstance().registerEngine(unitId, this);
            MobvistaRewardManager.getInstance().getAdData(unitId).show();
        }
    }

    @Override
    public void reportLoadSuccess(String unitId) {
        // An empty slotId, for example before requestAd or isAdReady has set it, suppresses both
        // the callback and the success report.
        if (!TextUtils.isEmpty(slotId) && getLoadCallback() != null) {
            getLoadCallback().onLoadSuccess(slotId);
            AdEventReporter.reportSuccess(slotId, flow, AdPlatform.MOBVISTA_REWARD.toString(), unitId);
        }
    }

    private void loadRewardVideo() {
        if (getLoadCallback() != null) {
            MobvistaRewardManager.getInstance().registerEngine(unitId, this);
        }
        // Each call builds a new handler, and the data stored at the end of this method replaces
        // whatever the manager held for the unit.
        rewardVideoHandler = new MTGRewardVideoHandler(SdkContextHolder.getContext(), unitId);
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String placementId) {
                AdEngineLog.debug("onLoadSuccess:" + Thread.currentThread());
            }

            @Override
            public void onVideoLoadSuccess(String placementId) {
                AdEngineLog.debug("onVideoLoadSuccess:" + Thread.currentThread());
                // Success is reported through the engine that started the load, using its current
                // slotId and flow fields.
                reportLoadSuccess(unitId);
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                AdEngineLog.debug("onVideoLoadFail errorMsg:" + errorMsg);
                if (getLoadCallback() != null) {
                    getLoadCallback().onLoadFailed(slotId, errorMsg);
                }
                // Clearing both entries makes the next isAdReady call start a fresh load.
                MobvistaRewardManager.getInstance().removeEngine(unitId);
                MobvistaRewardManager.getInstance().removeAdData(unitId);
            }

            @Override
            public void onShowFail(String s) {
                AdEngineLog.debug("onShowFail=" + s);
                // The show events go to the engine that showed: the one registered for the unit.
                RewardAdEngine showingEngine = MobvistaRewardManager.getInstance().getEngine(unitId);
                if (showingEngine != null && showingEngine.getShowCallback() != null) showingEngine.getShowCallback().onShowFailed(showingEngine.slotId, s);
                MobvistaRewardManager.getInstance().removeEngine(unitId);
                MobvistaRewardManager.getInstance().removeAdData(unitId);
            }

            @Override
            public void onAdShow() {
                AdEngineLog.debug("onAdShow");
                RewardAdEngine showingEngine = MobvistaRewardManager.getInstance().getEngine(unitId);
                if (showingEngine != null && showingEngine.getShowCallback() != null) showingEngine.getShowCallback().onShow(showingEngine.slotId);
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                AdEngineLog.debug("onAdClose rewardinfo :RewardName:" + rewardName + "RewardAmout:" + rewardAmount + " isCompleteView："+isCompleteView);
                RewardAdEngine showingEngine = MobvistaRewardManager.getInstance().getEngine(unitId);
                if (showingEngine != null && showingEngine.getShowCallback() != null) showingEngine.getShowCallback().onClosed(showingEngine.slotId, isCompleteView);
                MobvistaRewardManager.getInstance().removeEngine(unitId);
                MobvistaRewardManager.getInstance().removeAdData(unitId);
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                AdEngineLog.debug("onVideoAdClicked");
            }
        });
        rewardVideoHandler.load();
        // Data is stored right after load() is called, before the video has loaded, so later
        // isAdReady calls answer through data.isReady instead of starting another load. The
        // engine's slotId is stored as the placement id that show() later passes to the handler.
        MobvistaRewardAdData adData = new MobvistaRewardAdData(rewardVideoHandler, unitId, slotId);
        MobvistaRewardManager.getInstance().removeAdData(unitId);
        MobvistaRewardManager.getInstance().putAdData(unitId, adData);
    }


}
