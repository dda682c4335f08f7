/*
 * Static readers of screen, build, package, locale and network facts, each returned as a string
 * except the version code. Package lookups go through one helper that turns any failure into null.
 * The callers then map that null to 0 or an empty string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device and app facts sent with each request.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getHeight(Context context) {
        // Pixels in the current orientation, so height and width swap when the screen rotates.
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static String getWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getSdkLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * The network operator's MCC+MNC, or "" when unknown.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : StringUtil.toSafeString(tm.getNetworkOperator());
    }

    public static String getLocale(Context context) {
        // Locale.toString form with an underscore, e.g. "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * The active network's kind: "wifi", "mobile" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Any active network other than Wi-Fi, such as ethernet, is reported as "mobile"; no
        // active network gives "none".
        return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already holds versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
