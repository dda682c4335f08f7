package com.mintegral.msdk.out;

/**
 * Stand-in for a Mintegral native campaign (an ad service, not available here): a name and a
 * description, and no images (empty URLs).
 */
public class Campaign {
    private final String appName;
    private final String appDesc;

    Campaign(String appName, String appDesc) {
        this.appName = appName;
        this.appDesc = appDesc;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    /**
     * Both image URLs are empty; Mintegral's are real.
     */
    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }
}
