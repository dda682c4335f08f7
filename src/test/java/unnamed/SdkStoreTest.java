/*
 * Checks what the SDK keeps in its content provider: items cached from a package request,
 * single-row cache entries and keyword lists after a reload. The tests use SdkTestBase's app,
 * server and helpers. feed hands keyword data to the SDK, await polls until a condition holds, and
 * query looks up a keyword. The package-request test sets the android id, package key and tcpp
 * mode before feeding, since those values appear in the request the server logs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Settings;

import com.duapps.ad.stats.DuAdCacheProvider;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Package requests, the cache entries and the stored keyword pages: what the SDK keeps in its
 * provider.
 */
public class SdkStoreTest extends SdkTestBase {

    @Test
    public void packageRequestSendsParamsAndCachesReturnedItems() throws Exception {
        startServer();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        PrefsStore.setPackageKey(app, "pk1");
        PrefsStore.setTcppMode(app, 30);
        feed(KEYWORDS);
        final AdCacheManager items = AdCacheManager.getInstance(app);
        // The request runs in the background; await polls until the returned package shows up in
        // the cache.
        await(() -> items.getCachedItem("com.facebook.lite") != null);
        String log = server.received();
        // goid is RSB_ followed by the SHA-256 hash of the advertising id.
        assertTrue(log.contains("goid=RSB_" + HashUtils.sha256(adIdService.adId())));
        assertTrue(log.contains("aid=a1b2, pk=pk1, type=ttsin, sid=7, pkgs=com.facebook.katana,com.facebook.lite}"));
        // The cached URL carries the sid as a URL-encoded referrer.
        assertEquals("market://details?id=com.facebook.lite&referrer=sid%3D7", items.getCachedItem("com.facebook.lite").url);
        assertEquals("ttsin", items.getCachedItems("com.facebook.katana").get(0).type);
        assertTrue(InputDataCache.getInstance(app).whiteTimeMap.containsKey("com.facebook.katana"));
        // A package the server did not return stays uncached.
        assertNull(items.getCachedItem("com.whatsapp"));
    }

    @Test
    public void cacheEntryIsUpdatedInItsOneRow() throws Exception {
        AdCache cache = AdCache.getInstance(app);
        // A missing key gives an entry with null data rather than no entry.
        AdCache.CacheEntry entry = cache.loadEntry("k");
        assertNull(entry.data);
        entry.data = "v1";
        cache.saveEntry(entry);
        entry.data = "v2";
        entry.timestamp = 6;
        // The second save must update the one row for key k; the provider query below counts
        // exactly one row.
        cache.saveEntry(entry);
        assertEquals("v2", cache.loadEntry("k").data);
        assertEquals(6, cache.loadEntry("k").timestamp);
        Cursor rows = app.getContentResolver().query(DuAdCacheProvider.getUri(app, 9), null, "key=?", new String[] {"k"}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void keywordPagesSurviveReload() throws Exception {
        PrefsStore.setInputToTtsin(app, 1);
        InputDataCache cache = InputDataCache.getInstance(app);
        // Each round builds size entries k0 to k(size-1), each pointing at a numbered package,
        // then checks that k0 resolves and jsonData holds every entry.
        for (int size : new int[] {1, 500, 501}) {
            StringBuilder json = new StringBuilder("{\"datas\":{\"list\":[");
            for (int i = 0; i < size; i++) {
                json.append(i > 0 ? "," : "").append("{\"k").append(i).append("\":\"com.example.application").append(i).append(":An example application\"}");
            }
            // stop is called before and after each feed, so every round starts and ends with the
            // cache stopped.
            cache.stop();
            feed(json.append("]}}").toString());
            cache.stop();
            assertEquals("com.example.application0", query("k0").get(0).getPkg());
            assertEquals(size, new JSONObject(cache.jsonData).getJSONObject("datas").getJSONArray("list").length());
        }
    }
}
