/*
 * Builds the request query parameters. Device and app fields are computed on the first call and
 * cached in a static list. Each call copies that list and appends fields read at call time:
 * operator, hashed advertising id, locale, network type, "ls", Android id, package key and app
 * key. Fetching the advertising id blocks, and it throws on the main thread, so buildParams must
 * run on a worker thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class QueryParamBuilder {

    private static final List<NameValue> baseParams = new ArrayList<NameValue>();
    private static boolean baseParamsReady = false;

    private QueryParamBuilder() {}

    public static List<NameValue> buildParams(Context context, String lsValue, boolean isBindPackageKey) {
        // The base list is filled at most once under the class lock; later calls only read it.
        synchronized (QueryParamBuilder.class) {
            if (!baseParamsReady) {
                baseParams.add(new NameValue("h", DeviceInfo.getHeight(context)));
                baseParams.add(new NameValue("w", DeviceInfo.getWidth(context)));
                baseParams.add(new NameValue("model", DeviceInfo.getModel()));
                baseParams.add(new NameValue("vendor", DeviceInfo.getVendor()));
                baseParams.add(new NameValue("sdk", DeviceInfo.getSdkLevel()));
                baseParams.add(new NameValue("dpi", DeviceInfo.getDpi(context)));
                baseParams.add(new NameValue("sv", SdkVersion.VERSION));
                baseParams.add(new NameValue("svn", "HW-1.2.4.003"));
                baseParams.add(new NameValue("pkg", DeviceInfo.getPackageName(context)));
                baseParams.add(new NameValue("v", String.valueOf(DeviceInfo.getVersionCode(context))));
                baseParams.add(new NameValue("vn", DeviceInfo.getVersionName(context)));
                baseParamsReady = true;
            }
        }

        // Copying keeps the per-call entries out of the shared base list.
        List<NameValue> params = new ArrayList<NameValue>(baseParams);
        String op = DeviceInfo.getOperator(context);
        if (!TextUtils.isEmpty(op)) {
            params.add(new NameValue("op", op));
        }
        //获取GAID时加RSB前缀
        String gaid = AdvertisingIdHelper.getAdvertisingId(context);
        if (!TextUtils.isEmpty(gaid)) {
            params.add(new NameValue("goid", "RSB_" + HashUtils.sha256(gaid)));
        }
        params.add(new NameValue("locale", DeviceInfo.getLocale(context)));
        params.add(new NameValue("ntt", DeviceInfo.getNetworkType(context)));
        params.add(new NameValue("ls", lsValue));
        String anid = HashUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(anid)) {
            params.add(new NameValue("aid", anid));
        }
        // "pk" is added even when the stored key is empty, unlike "op", "goid", "aid" and "lc",
        // which are skipped when empty.
        if (isBindPackageKey) {
            final String pk = PrefsStore.getPackageKey(context);
            params.add(new NameValue("pk", pk));
        }
        String lc = ChannelInfo.getAppKey();
        if (!TextUtils.isEmpty(lc)) {
            params.add(new NameValue("lc", lc));
        }
        return params;
    }


}
