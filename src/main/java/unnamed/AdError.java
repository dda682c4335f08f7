/*
 * Immutable record of a failed native ad request: the request, the platform, an error code and a
 * message. Only toString exposes it, combining the platform's DSP name, the code and the message.
 */
package unnamed;

/**
 * Why a request on a platform got no ad.
 */
public class AdError {
    private final AdSlotRequest request;
    private final AdPlatform platform;
    private final AdErrorCode code;
    private final String message;

    public AdError(AdSlotRequest request, AdPlatform platform, AdErrorCode code, String message) {
        this.request = request;
        this.platform = platform;
        this.code = code;
        this.message = message;
    }

    /**
     * "platform code: message", e.g. "MobvistaNative UNSPECIFIED_ERROR: no fill".
     */
    @Override
    public String toString() {
        return platform + " " + code + ": " + message;
    }
}
