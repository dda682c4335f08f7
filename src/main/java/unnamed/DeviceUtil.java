/*
 * Two screen-class checks read from the current configuration.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen class of the device.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * True when the smallest screen width is 600dp or more.
     */
    public static boolean isTablet(Context context) {
        // E.g. a smallest width of 600dp counts as a tablet and 599dp does not; the smallest width
        // does not change with orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True for large and extra large screens.
     */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE are at or above
        // SCREENLAYOUT_SIZE_LARGE, while undefined, small and normal fall below it.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
