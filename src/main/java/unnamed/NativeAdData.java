/*
 * Gives one native ad's fields as strings, so the render code can read every ad network in the
 * same way.
 */
package unnamed;

/**
 * The fields of one native ad, "" where the ad has none.
 */
public interface NativeAdData {
    String getPlatformName();

    String getTitle();

    String getSubtitle();

    String getCallToAction();

    String getCoverUrl();

    String getIconUrl();

    String getStoreUrl();

    String getVideoUrl();

    String getImpressionTrackers();

    String getSdkVersion();
}
