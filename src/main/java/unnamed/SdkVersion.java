/*
 * Keeps the ad SDK's version string as a constant.
 */
package unnamed;

/**
 * The SDK's version, sent with each request.
 */
public final class SdkVersion {
    public static final String VERSION = "1.2.4";

    private SdkVersion() {
    }
}
