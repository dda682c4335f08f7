/*
 * Receives the outcome of a NativeAdEngine.loadAd call: a renderer on success, an error, or a
 * click.
 */
package unnamed;

/**
 * Hears what became of a native ad load.
 */
public interface NativeAdEngineListener {
    void onAdLoaded(AdViewRenderer renderer);

    void onAdError(AdError error);

    void onAdClicked();
}
