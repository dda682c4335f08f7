/*
 * Resolves the advertising id in two stages: first through the Play services client class, reached
 * by reflection, then through AdIdFetcher's direct service binding when that gives nothing. Errors
 * in the fallback are printed and become null.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class AdvertisingIdHelper {

    public static String getAdvertisingId(Context context) {
        String gaid = null;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot get advertising info on main thread.");
        }
        // A null Method skips the client path and goes straight to the service fallback.
        Method getAdvertisingIdInfo = HashUtils.getMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class});
        if (getAdvertisingIdInfo != null) {
            Object adIdInfo = HashUtils.invokeMethod(null, getAdvertisingIdInfo, new Object[]{context});
            if (adIdInfo != null) {
                Method getId = HashUtils.getMethod(adIdInfo.getClass(), "getId", new Class[0]);
                Method isLimitAdTrackingEnabled = HashUtils.getMethod(adIdInfo.getClass(), "isLimitAdTrackingEnabled", new Class[0]);
                // Both accessors must resolve before getId is invoked, even though only the id is
                // kept.
                if ((getId != null) && (isLimitAdTrackingEnabled != null)) {
                    gaid = (String) HashUtils.invokeMethod(adIdInfo, getId, new Object[0]);
                }
            }
        }
        // A null or empty id from the client path, including the case where that path never set
        // it, triggers the fallback.
        if (TextUtils.isEmpty(gaid)) {
            gaid = getAdIdFromService(context);
        }
        return gaid;
    }

    /**
     * Turns any exception from AdIdFetcher into a null result after printing its stack trace.
     */
    private static String getAdIdFromService(Context context) {
        AdIdFetcher.AdIdInfo adIdInfo;
        String adId = null;
        try {
            adIdInfo = AdIdFetcher.fetchAdIdInfo(context);
            if (adIdInfo != null) {
                adId = adIdInfo.adId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adId;
    }

}
