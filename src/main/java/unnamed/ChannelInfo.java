/*
 * Reads a channel key from the manifest meta-data of the SDK's application context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's channel key, the "app_key" meta-data of the application started with the SDK.
 */
public final class ChannelInfo {
    private ChannelInfo() {
    }

    /**
     * The key, or null when the app declares none.
     */
    public static String getAppKey() {
        Context context = SdkContextHolder.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("app_key");
        } catch (Exception e) {
            return null;
        }
    }
}
