/*
 * Process-wide singleton that initializes the Mintegral SDK for reward videos and keeps one
 * MobvistaRewardAdData per unit id. init reads the app id from the ad config entry named
 * MOBVISTA_REWARD, initializes the SDK with the application context and only then marks the
 * manager initialized. The reward engines check isInitialized before loading and use the map to
 * store, look up and drop loaded ads.
 */
package unnamed;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobvistaRewardManager extends AdManagerBase {

    /**
     * volatile together with the second null check inside the lock lets later calls skip locking
     * once the instance exists, while two first calls still create only one instance.
     */
    private static volatile MobvistaRewardManager instance = null;

    private String appKey;

    private boolean initialized = false;

    /**
     * Keyed by unit id; putAdData replaces any existing entry for the same unit.
     */
    private Map<String, MobvistaRewardAdData> adDataMap = new HashMap<>();

    public static MobvistaRewardManager getInstance() {
        if (instance == null) {
            synchronized (AdManagerLock.class) {
                if (instance == null) {
                    instance = new MobvistaRewardManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean readAppKey() {
        AdConfig adConfig = AdConfigManager.getAdConfig();
        if (adConfig == null) {
            AdEngineLog.error("init Mobvista Reward failed, reason: no adConfig");
            return false;
        }

        List<AdConfig.AdConfigDspInfo> dspInfos = adConfig.getDspInfoList();
        if (dspInfos != null && !dspInfos.isEmpty()) {
            // The loop does not stop at a match, so with several MOBVISTA_REWARD entries the last
            // one's app id wins.
            for (AdConfig.AdConfigDspInfo dspInfo : dspInfos) {
                if (AdPlatform.MOBVISTA_REWARD.toString().equals(dspInfo.getName())) {
                    appKey = dspInfo.getAppId();
                }
            }

            // A missing key is also reported as an init failure event, unlike the missing-config
            // and missing-list cases, which are only logged.
            if (appKey == null) {
                AdEngineLog.error("init Mobvista Reward failed, reason: no key");
                AdEventReporter.reportInitFailure(AdPlatform.MOBVISTA_REWARD.toString(), "no_app_key");
                return false;
            }
        } else {
            AdEngineLog.error("init Mobvista Reward failed, reason: no dspInfo");
            return false;
        }
        return true;
    }

    public void init() {
        AdEngineLog.info("init Mobvista Reward start");
        // When the key lookup fails, initialized stays false, so the next requestAd in
        // MobvistaRewardAdEngine calls init again.
        if (!readAppKey()) {
            AdEngineLog.error("init Mobvista Reward failed, reason: get appKey failed");
            return;
        }
        AdEventReporter.reportInit("Mobvista");
        final String appId = this.appKey;
        String appKey = "YOUR_MINTEGRAL_APP_KEY";

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> preloadMap = sdk.getMTGConfigurationMap(appId, appKey);
        sdk.init(preloadMap, SdkContextHolder.getApplicationContext());
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void putAdData(String unitId, MobvistaRewardAdData adData) {
        adDataMap.put(unitId, adData);
    }

    public void removeAdData(String unitId) {
        adDataMap.remove(unitId);
    }

    public MobvistaRewardAdData getAdData(String unitId) {
        // Returns null both for unknown units and for units mapped to null.
        if (adDataMap.containsKey(unitId)) {
            return adDataMap.get(unitId);
        }
        return null;
    }


}
