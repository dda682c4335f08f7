/*
 * Plain holder of one cached ad item, parsed from the server's JSON.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One item the ad server returned for a package, as cached in the provider's table 2.
 */
public class CacheItem {
    public String pkg;
    public String type;
    public String sid;
    public String url;
    public long ts;

    /**
     * Reads the server's item form {"pkg","type","sid","url","ts"}.
     */
    public static CacheItem fromJson(JSONObject json) {
        CacheItem item = new CacheItem();
        // optString and optLong never throw on missing keys: an absent field becomes "" or 0.
        item.pkg = json.optString("pkg");
        item.type = json.optString("type");
        item.sid = json.optString("sid");
        item.url = json.optString("url");
        item.ts = json.optLong("ts");
        return item;
    }
}
