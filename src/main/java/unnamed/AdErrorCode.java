/*
 * Failure codes for ad requests; only an unspecified catch-all exists.
 */
package unnamed;

/**
 * Why an ad request failed.
 */
public enum AdErrorCode {
    UNSPECIFIED_ERROR
}
