/*
 * Saves the pending report state so init can restore it later. The keyword-to-item map goes to
 * "json_report_key_pkg" through inputMapToString, and the cache's reportInputList goes to
 * "json_report_key_pkg_list" through listToString. Nothing is written when the map passed in is
 * null or empty, even if the list holds items, and an empty serialized text leaves that stored
 * entry unchanged. The task always returns null, so onPostExecute receives nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.duapps.ad.input.DuInputData;

import java.util.concurrent.ConcurrentHashMap;

public final class ReportMapSaveTask extends BackgroundTask<Void, Void, ConcurrentHashMap<String, DuInputData>> {
    final InputDataCache cache;
    final ConcurrentHashMap map;

    public ReportMapSaveTask(InputDataCache inputDataCache, ConcurrentHashMap concurrentHashMap) {
        this.cache = inputDataCache;
        this.map = concurrentHashMap;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(ConcurrentHashMap<String, DuInputData> concurrentHashMap) {
    }

    @Override
    protected final void onCancelled() {
        LogUtil.logError("DX-Toolbox", "input_maptojson_onPreExecute");
    }

    @Override
    protected final ConcurrentHashMap<String, DuInputData> doInBackground(Void[] params) {
        if (this.map != null && this.map.size() > 0) {
            String inputMapToString = InputDataSerializer.inputMapToString(this.map);
            if (!TextUtils.isEmpty(inputMapToString)) {
                AdCache adCache = AdCache.getInstance(this.cache.appContext);
                AdCache.CacheEntry cacheEntry = adCache.loadEntry("json_report_key_pkg");
                cacheEntry.data = inputMapToString;
                cacheEntry.timestamp = System.currentTimeMillis();
                adCache.saveEntry(cacheEntry);
            }
            // The list is read from the cache when the task runs, not when it is created, so items
            // queued in between are saved too.
            String listToString = InputDataSerializer.listToString(this.cache.reportInputList);
            if (!TextUtils.isEmpty(listToString)) {
                AdCache listCache = AdCache.getInstance(this.cache.appContext);
                AdCache.CacheEntry listEntry = listCache.loadEntry("json_report_key_pkg_list");
                listEntry.data = listToString;
                listEntry.timestamp = System.currentTimeMillis();
                listCache.saveEntry(listEntry);
            }
        }
        return null;
    }
}
