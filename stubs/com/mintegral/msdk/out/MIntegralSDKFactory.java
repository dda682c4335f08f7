package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK factory (an ad service, not available here): the SDK's config map
 * holds the app id and key, and init completes when it names an app.
 */
public final class MIntegralSDKFactory {
    private static final MIntegralSDK SDK = new MIntegralSDK() {
        @Override
        public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
            Map<String, String> config = new HashMap<>();
            config.put("appId", appId);
            config.put("appKey", appKey);
            return config;
        }

        @Override
        public void init(Map<String, String> config, Context context) {
            // Init only checks for an app id; Mintegral's init sets the SDK up.
            if (config.get("appId") == null) {
                throw new IllegalArgumentException("no appId");
            }
        }
    };

    private MIntegralSDKFactory() {
    }

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }
}
