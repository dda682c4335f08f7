/*
 * Requests and shows MoPub rewarded videos for the engine's configured unit id, with
 * MopubRewardManager holding the SDK init state and receiving the SDK's rewarded-video callbacks.
 * isAdReady starts a load when no video is available and registers this engine so the manager's
 * load listener can report back. showAd records the slot and engine in the manager's pendingShow
 * before showing, which is how show, failure and close events find their way back here.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mopub.mobileads.MoPubRewardedVideos;

public class MopubRewardAdEngine extends RewardAdEngine {


    public MopubRewardAdEngine(Context context, AdConfig.AdEngineConfig config, AdEngineCallbacks.AdEngineLoadCallback loadCallback, AdEngineCallbacks.AdEngineShowCallback showCallback) {
        super(context, config, loadCallback, showCallback);
    }

    @Override
    protected AdPlatform getPlatform() {
        return AdPlatform.MOPUB_REWARD;
    }


    @Override
    public boolean requestAd(String slotId, int flow) {
        boolean loadSuccess = false;
        this.slotId = slotId;
        this.flow = flow;
        // An uninitialized manager fails this request at once and starts init; this call does not
        // wait for init to finish.
        if (!MopubRewardManager.getInstance().isInitialized()) {
            if (getLoadCallback() != null) {
                getLoadCallback().onLoadFailed(slotId, "dsp not init");
            }
            AdEngineLog.info("OperateAdByEngine flow dsp not init  slotId:" + slotId + " flow:" + flow);
            AdEventReporter.reportFailure(slotId, String.valueOf(flow), " dsp not init  dsp name:" + getPlatform(), RewardAdEngine.AdAction.ACTION_LOAD.toString());
            MopubRewardManager.getInstance().init();
        } else if (isAdReady(slotId)) {
            reportLoadSuccess(getEngineConfig().getUnitId());
            loadSuccess = true;
        }
        return loadSuccess;
    }

    @Override
    public boolean isAdReady(String slotId) {
        this.slotId = slotId;
        // True means a load for the unit has finished; otherwise a new load is requested on every
        // call, so two isAdReady calls before loading ends issue two loadRewardedVideo calls.
        if(MoPubRewardedVideos.hasRewardedVideo(getEngineConfig().getUnitId())) {
            return true;

        }
        MoPubRewardedVideos.loadRewardedVideo(getEngineConfig().getUnitId());
        if (getLoadCallback() != null) {
            MopubRewardManager.getInstance().registerEngine(getEngineConfig().getUnitId(), this);
        }
        return false;
    }

    @Override
    public void showAd(String slotId) {
        this.slotId = slotId;
        String unitId = getEngineConfig().getUnitId();

        // pendingShow has to be set before showRewardedVideo so the started, error and closed
        // callbacks find this engine and slot; a later showAd from any engine overwrites it.
        MopubRewardManager.getInstance().pendingShow = new Pair<String, MopubRewardAdEngine>(slotId, this);

        MoPubRewardedVideos.showRewardedVideo(unitId);
    }

    @Override
    public void reportLoadSuccess(String unitId) {
        // Same guard as the load path: an empty slotId or a missing load callback suppresses both
        // the callback and the report.
        if (!TextUtils.isEmpty(slotId) && getLoadCallback() != null) {
            getLoadCallback().onLoadSuccess(slotId);
            AdEventReporter.reportSuccess(slotId, flow, AdPlatform.MOPUB_REWARD.toString(), unitId);
        }
    }
}
