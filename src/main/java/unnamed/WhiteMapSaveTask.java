/*
 * Prunes and saves the package timing map. Entries whose stored time is older than
 * getInputWhiteTime are removed from the passed map itself through its iterator, so a caller that
 * shares that map sees the removals. The rest is written by mapToString to "json_white", the entry
 * init reads back through getWhiteList. Nothing is written for a null or empty map, and an empty
 * serialized text leaves the stored entry unchanged.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WhiteMapSaveTask extends BackgroundTask<Void, Void, HashMap<String, String>> {
    final InputDataCache cache;
    final Map map;

    public WhiteMapSaveTask(InputDataCache inputDataCache, Map map) {
        this.cache = inputDataCache;
        this.map = map;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(HashMap<String, String> hashMap) {
    }

    @Override
    protected final void onCancelled() {
        LogUtil.logError("DX-Toolbox", "input_maptojson_onPreExecute");
    }

    @Override
    protected final HashMap<String, String> doInBackground(Void[] params) {
        if (this.map != null && this.map.size() > 0) {
            Iterator it = this.map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String value = (String) entry.getValue();
                // Entries with an empty value are neither parsed nor removed, so they reach
                // mapToString as they are.
                if (!TextUtils.isEmpty(value)) {
                    long timestamp;
                    try {
                        timestamp = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // An unreadable time becomes the current time, so its age is about zero
                        // and the entry is kept.
                        timestamp = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - timestamp > PrefsStore.getInputWhiteTime(this.cache.appContext)) {
                        try {
                            it.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            String mapToString = InputDataSerializer.mapToString(this.map);
            if (!TextUtils.isEmpty(mapToString)) {
                AdCache adCache = AdCache.getInstance(this.cache.appContext);
                AdCache.CacheEntry cacheEntry = adCache.loadEntry("json_white");
                cacheEntry.data = mapToString;
                cacheEntry.timestamp = System.currentTimeMillis();
                adCache.saveEntry(cacheEntry);
            }
        }
        return null;
    }
}
