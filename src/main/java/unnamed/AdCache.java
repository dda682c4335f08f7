/*
 * Stores and fetches keyed cache entries, each a data string plus a timestamp, through a content
 * provider reached from one process-wide instance. loadEntry reads the data and ts columns of the
 * row whose key matches, and saveEntry writes key, data and ts, updating first and inserting only
 * when no row changed. Both methods swallow exceptions, so a failure shows up only as an empty
 * entry or a write that did not happen.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.duapps.ad.stats.DuAdCacheProvider;

public class AdCache {
  private static final String TAG = AdCache.class.getSimpleName();

  private static AdCache instance = null;

  private Context context;

  public final static class CacheEntry {
    public String key;

    public String data;

    public long timestamp;
  }

  /**
   * Synchronized lazy creation: the first caller's application context is kept, and later calls
   * get that same instance whatever context they pass.
   */
  public static synchronized AdCache getInstance(Context context) {
    if (null == instance) {
      instance = new AdCache(context.getApplicationContext());
    }
    return instance;
  }

  private AdCache(Context context) {
    this.context = context;
  }

  /**
   * Never returns null: key is always set, and when the query throws, yields no cursor or matches
   * no row, data stays null and timestamp 0. Only the first matching row is read, by column
   * position in the order data, ts.
   */
  public final CacheEntry loadEntry(String key) {
    Cursor c = null;
    String[] columns = {
        "data",
        "ts"
    };
    String[] selectionArgs = {
        key
    };
    CacheEntry result = new CacheEntry();
    result.key = key;
    try {
      Uri uri = DuAdCacheProvider.getUri(context, 9);
      c = context.getContentResolver().query(uri, columns, "key=?", selectionArgs, null);
      if (null != c && c.moveToFirst()) {
        result.data = c.getString(0);
        result.timestamp = c.getLong(1);
      }
    } catch (Exception e) {
    } finally {
      if (null != c && !c.isClosed()) {
        c.close();
      }
    }
    return result;
  }

  /**
   * Upsert by key: update reports how many rows changed, and zero means no row had this key yet,
   * so the same values are inserted instead.
   */
  public final void saveEntry(CacheEntry entry) {
    ContentValues cv = new ContentValues(4);
    cv.put("key", entry.key);
    cv.put("data", entry.data);
    cv.put("ts", entry.timestamp);
    String[] selectionArgs = {
        entry.key
    };
    try {
      int count =
          context.getContentResolver().update(
              DuAdCacheProvider.getUri(context, 9), cv, "key=?", selectionArgs);
      if (count <= 0) {
        context.getContentResolver().insert(
            DuAdCacheProvider.getUri(context, 9), cv);
      }
    } catch (Exception e) {
    } catch (Throwable e) {
    }
  }
}
