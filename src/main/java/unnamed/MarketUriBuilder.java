/*
 * Builds a Uri to the store page of an app package, or uses a fallback web URL.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the store link of a package.
 */
public final class MarketUriBuilder {
    private MarketUriBuilder() {
    }

    /**
     * market://details?id=PKG, or the fallback URL when there is no package.
     */
    public static Uri build(String pkg, String fallbackUrl) {
        // Uri.encode escapes the package name before it goes into the query; a null or empty
        // package uses fallbackUrl as given.
        return Uri.parse(TextUtils.isEmpty(pkg) ? fallbackUrl : "market://details?id=" + Uri.encode(pkg));
    }
}
