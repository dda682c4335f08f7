/*
 * Reads cached ad records for a package name from a content provider and keeps only rows whose
 * ctime is recent enough. One shared manager holds the application context that every query uses.
 * One lookup parses the first matching row's JSON, and the other parses every matching row, taking
 * its age window from a stored minute count.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.duapps.ad.stats.DuAdCacheProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdCacheManager {
    public Context context;
    private static AdCacheManager instance;
    private static final String TAG = AdCacheManager.class.getSimpleName();

    /**
     * Synchronized so that concurrent first calls create only one instance; it stores the
     * application context rather than the caller's context.
     */
    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private AdCacheManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null for an empty name, for no matching row, or when the query or JSON parsing
     * throws an Exception; only the cdata column is parsed.
     */
    public final CacheItem getCachedItem(String pkgName) {
        CacheItem item = null;
        if (!TextUtils.isEmpty(pkgName)) {
            String[] projection = {"cdata", "ctime"};
            // Only entries cached within the last 24 hours
            String[] selectionArgs = {pkgName, String.valueOf(System.currentTimeMillis() - 86400000)};
            Cursor cursor = null;
            try {
                cursor = this.context.getContentResolver().query(DuAdCacheProvider.getUri(this.context, 2), projection, "pkgName=? AND ctime>= ?", selectionArgs, null);
                // The sort order passed is null, so which matching row comes first is left to the
                // provider.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    item = CacheItem.fromJson(new JSONObject(cursor.getString(0)));
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                item = null;
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // Errors that are not Exceptions are rethrown once the cursor is closed.
                throw th;
            }
        }
        return item;
    }

    public final List<CacheItem> getCachedItems(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            // An empty name gives null here, while no matching rows gives an empty list.
            return null;
        }
        String[] projection = {"cdata", "ctime"};
        int mode = PrefsStore.getTcppMode(this.context);
        // The stored value is in minutes, so a mode of 30 sets the cutoff 1,800,000 ms before now.
        String[] selectionArgs = {pkgName, String.valueOf(System.currentTimeMillis() - mode * 60 * 1000)};
        List<CacheItem> cacheList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(DuAdCacheProvider.getUri(this.context, 2), projection, "pkgName=? AND ctime>= ?", selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cacheList.add(CacheItem.fromJson(new JSONObject(cursor.getString(0))));
                }
            }
        } catch (Exception e) {
            // Items read before the failure are still returned
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cacheList;
    }
}
