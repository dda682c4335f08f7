/*
 * Loads one native ad through the Mintegral SDK and hands it to the caller wrapped in a
 * MobvistaNativeAdRenderer. loadAd reads the app id from the global ad config, initializes the SDK
 * with it, builds native properties for the engine's unit id, attaches a listener and starts the
 * load. The listener then forwards the first loaded campaign, load errors and clicks to the
 * NativeAdEngineListener passed in. The Context given to the constructor is kept and reused for
 * SDK init, for the handler and for the renderer.
 */
package unnamed;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

public class MobvistaNativeAdEngine extends NativeAdEngine {

    /**
     * Number of ads requested per load, sent as the ad_num property; onAdLoaded uses only the
     * campaign at index 0, whatever this count is.
     */
    public int adCount = 1;
    private Context context;
    public MobvistaNativeAdEngine(Context context, AdConfig.AdEngineConfig engineConfig) {
        super(context, engineConfig);
        this.context = context;
    }

    @Override
    protected AdPlatform adPlatform() {
        return AdPlatform.MOBVISTA_NATIVE;
    }

    @Override
    public void loadAd(AdSlotRequest slotRequest, AdTemplate adTemplate, final NativeAdEngineListener listener) {

        String appId = null;
        // get appId in ad config
        AdConfig adConfig = AdConfigManager.getAdConfig();
        if (adConfig != null) {
            AdConfig.AdConfigDspInfo adConfigDspInfo = adConfig.getDspInfo("MobvistaNative");
            if (adConfigDspInfo != null) {
                appId = adConfigDspInfo.getAppId();
            }
        }
        // With no config, no MobvistaNative entry or no app id, the method returns without calling
        // the listener, so the caller gets neither a loaded nor an error callback.
        if (appId == null) {
            AdEngineLog.info("MobvistaNativeAdEngine loadAd appId is null");
            return;
        }

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // SDK init runs on each loadAd call, ahead of creating the native handler that depends on
        // it.
        Map<String, String> preloadMap = sdk.getMTGConfigurationMap(appId, "YOUR_MINTEGRAL_APP_KEY");
        sdk.init(preloadMap, context);


        Map<String, Object> properties = MtgNativeHandler.getNativeProperties(getEngineConfig().getUnitId());
        properties.put("ad_num", adCount);

        // Declared final so the anonymous listener can capture it and pass it on to the renderer,
        // which registers its views on it.
        final MtgNativeHandler nativeHandler = new MtgNativeHandler(properties, context);
        nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaignList, int i) {
               // A null or empty list produces no callback at all; with ad_num 1 the single
               // returned campaign is the one rendered.
               if(campaignList != null && campaignList.size() > 0) {
                   listener.onAdLoaded(new MobvistaNativeAdRenderer(context, campaignList.get(0), nativeHandler));
                }
            }

            @Override
            public void onAdLoadError(String s) {
                AdEngineLog.debug("MobvistaNativeAdEngine onAdLoadError: " + s);
                listener.onAdError(new AdError(slotRequest, adPlatform(), AdErrorCode.UNSPECIFIED_ERROR, s));

            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
            }

            @Override
            public void onAdClick(Campaign campaign) {
                AdEngineLog.debug("MobvistaNativeAdEngine onAdClicked");
                listener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(int i) {

            }
        });
        // The load starts only after the listener is attached, so result callbacks have somewhere
        // to go.
        nativeHandler.load();
    }
}
