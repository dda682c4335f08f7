/*
 * Runs requests to the ad server for packages on the SDK's TaskExecutor and caches the answers
 * through a content provider. getInstance keeps one loader per process, bound to the application
 * context. requestInputs builds a form body from the shared query parameters plus type, sid and
 * pkgs, then sends it. On success it stamps whiteTimeMap and fills table 2 before calling the
 * listener. Any exception along the way lands in one catch that reports -1 to onMessage.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.duapps.ad.input.DuInputData;
import com.duapps.ad.stats.DuAdCacheProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the ad server for packages ("ttsin", "tcpi") and caches the returned items per package.
 */
public class ConfigLoader {
    private static ConfigLoader instance;

    private final Context context;

    private ConfigLoader(Context context) {
        this.context = context;
    }

    public static synchronized ConfigLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton never
            // holds a short-lived context.
            instance = new ConfigLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * On the SDK worker: posts the request parameters with type, sid and the comma-joined packages
     * to the server's "ad" path, records now in whiteTimeMap for each package, caches each returned
     * item in table 2 and hands the items to the listener (onEvent(0, items), then onDone), or the
     * error to onMessage. list (the matches that led to the request) may be null.
     */
    public void requestInputs(final int sid, final EventListener listener, final String pkgs, final String type,
                              final ConcurrentHashMap<String, String> whiteTimeMap, List<DuInputData> list) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (NameValue param : QueryParamBuilder.buildParams(context, PrefsStore.getAppLs(context), true)) {
                        // Each parameter becomes "name=value&", with the value made non-null and
                        // URL-encoded; the trailing & joins the fixed fields appended next.
                        form.append(param.name).append('=').append(Uri.encode(StringUtil.toSafeString(param.value))).append('&');
                    }
                    // Uri.encode also escapes the commas, e.g. pkgs "a.b,c.d" is sent as
                    // "a.b%2Cc.d".
                    form.append("type=").append(type).append("&sid=").append(sid).append("&pkgs=").append(Uri.encode(pkgs));
                    JSONObject answer = new JSONObject(EventLogger.send(context, "ad", form.toString(),
                            "application/x-www-form-urlencoded"));
                    // One timestamp serves both the per-package stamps and each row's ctime.
                    long now = System.currentTimeMillis();
                    for (String pkg : pkgs.split(",")) {
                        // Stamped only after the server answered with parseable JSON, so a failed
                        // send stamps nothing.
                        whiteTimeMap.put(pkg, String.valueOf(now));
                    }
                    JSONArray items = answer.optJSONArray("items");
                    List<CacheItem> cached = new ArrayList<>();
                    // A missing items array yields an empty list, and the listener still gets
                    // onEvent and onDone.
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("pkgName", item.optString("pkg"));
                        cv.put("cdata", item.toString());
                        cv.put("ctime", now);
                        context.getContentResolver().insert(DuAdCacheProvider.getUri(context, 2), cv);
                        cached.add(CacheItem.fromJson(item));
                    }
                    // Called on the executor's thread, not the main thread.
                    listener.onEvent(0, cached);
                    listener.onDone();
                } catch (Exception e) {
                    LogUtil.logErrorWithCause("ConfigLoader", "request " + type + " failed", e);
                    // Rows inserted before the exception stay cached, but the listener then gets
                    // only onMessage.
                    listener.onMessage(-1, String.valueOf(e));
                }
            }
        });
    }
}
