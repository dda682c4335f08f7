package com.mintegral.msdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Mintegral SDK (an ad service, not available here): its init calls only.
 */
public interface MIntegralSDK {
    Map<String, String> getMTGConfigurationMap(String appId, String appKey);

    void init(Map<String, String> config, Context context);
}
