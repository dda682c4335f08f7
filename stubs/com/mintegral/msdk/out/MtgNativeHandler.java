package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Mintegral's native ad handler (an ad service, not available here): a load answers
 * on the main looper with one campaign made from the unit id and properties (an error without a
 * unit id); a registered view passes its clicks to the listener.
 */
public class MtgNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String unitId = (String) properties.get("unit_id");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                listener.onAdLoadError("EXCEPTION_UNIT_ID_EMPTY");
            } else {
                // One campaign made from the unit id whatever ad_num asks; Mintegral loads real
                // campaigns.
                listener.onAdLoaded(Collections.singletonList(new Campaign("Ad of unit " + unitId,
                        "Native campaign for unit " + unitId + ", " + properties.get("ad_num") + " asked")), 0);
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        // Only clicks are wired; onLoggingImpression never fires here, unlike Mintegral.
        view.setOnClickListener(v -> listener.onAdClick(campaign));
    }
}
