/*
 * Reads and writes LanguageRecords through the database, picks the lists the keyboard uses, and
 * builds the intents that report download progress. queryAll loads every row, saveRecords merges a
 * fresh server list into those rows, and filterAvailable, getInstalledLanguages and prepare derive
 * lists that share the same record instances. The buildInfo family puts the id and total into an
 * intent that both language and dictionary downloads send, and getLanguageIdFromIntent reads the
 * id back from it.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Language records in the database, the usable list, and the download broadcasts' extras (shared
 * by language and dictionary downloads).
 */
public final class LanguageRecordUtil {
    private static final Logger logger = LoggerFactory.getLogger("LanguageRecordUtil");

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DOWNLOADED = "downloaded";
    public static final String EXTRA_TOTAL = "total";
    public static final String EXTRA_CANCELLED = "cancelled";
    public static final String EXTRA_ERROR = "error";

    /**
     * Key function that saveRecords passes to CollectionUtil.find to match a server entry's id
     * against the stored records.
     */
    private static final CollectionUtil.KeyFunction<LanguageRecord, String> ID = r -> r.getId();

    private LanguageRecordUtil() {
    }

    /**
     * base (a new intent when null) with the item's id and total (a LanguageRecord's package size,
     * a DictionaryItem's package length).
     */
    public static Intent buildInfo(Intent base, Object item) {
        // A given base intent is changed in place and returned, so any extras it already had are
        // kept or overwritten.
        Intent intent = base == null ? new Intent() : base;
        if (item instanceof LanguageRecord) {
            // A record without parsed info or without a package reports a total of 0; an item of
            // any other type leaves the intent without an id or a total.
            LanguagePackage pkg = ((LanguageRecord) item).getPackage();
            intent.putExtra(EXTRA_ID, ((LanguageRecord) item).getId()).putExtra(EXTRA_TOTAL, pkg == null ? 0L : pkg.getSize());
        } else if (item instanceof DictionaryItem) {
            DictionaryItem dictionary = (DictionaryItem) item;
            intent.putExtra(EXTRA_ID, dictionary.getId()).putExtra(EXTRA_TOTAL, dictionary.getPackageInfoLength());
        }
        return intent;
    }

    /**
     * The id a download broadcast is about.
     */
    public static String getLanguageIdFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_ID);
    }

    /**
     * The info plus the bytes downloaded and the download type.
     */
    public static Intent buildProgress(Intent base, Object item, long downloaded, int type) {
        return buildInfo(base, item).putExtra(EXTRA_DOWNLOADED, downloaded).putExtra(EXTRA_TYPE, type);
    }

    /**
     * The info plus whether the download was cancelled and its error code.
     */
    public static Intent buildError(Intent base, Object item, boolean cancelled, String errorCode) {
        return buildInfo(base, item).putExtra(EXTRA_CANCELLED, cancelled).putExtra(EXTRA_ERROR, errorCode);
    }

    /**
     * Every stored record (type is LanguageRecord), by id; null when the query fails.
     */
    public static <T> List<T> queryAll(DbUtils db, Class<T> type) {
        Cursor c = null;
        try {
            // ORDER BY id gives the lists that filter and prepare build their order.
            c = db.execQuery("SELECT id, checked, local_path, info FROM " + LanguageRecord.TABLE + " ORDER BY id");
            List<T> records = new ArrayList<>();
            while (c.moveToNext()) {
                // type.cast throws ClassCastException for any type other than LanguageRecord or
                // one of its supertypes, and the catch below then makes the whole call return
                // null.
                records.add(type.cast(LanguageRecord.read(c)));
            }
            return records;
        } catch (RuntimeException e) {
            logger.warn("queryAll: ", e);
            return null;
        } finally {
            IoUtil.closeQuietly(c);
        }
    }

    /**
     * Saves each info as a record; a known record (in existing) keeps its state and takes the new
     * info, a new one is checked.
     */
    public static void saveRecords(DbUtils db, List<LanguageInfo> infos, List<LanguageRecord> existing,
                                   Class<LanguageInfo> infoType, Class<LanguageRecord> recordType) {
        saveRecords(db, infos, existing, infoType, recordType, false);
    }

    /**
     * The same, and with check every saved record is checked.
     */
    public static void saveRecords(DbUtils db, List<LanguageInfo> infos, List<LanguageRecord> existing,
                                   Class<LanguageInfo> infoType, Class<LanguageRecord> recordType, boolean check) {
        for (LanguageInfo info : infos) {
            // A stored record is reused when its id matches; otherwise a new record is made, and
            // it starts with checked true.
            LanguageRecord record = CollectionUtil.find(existing, info.getId(), ID);
            record = record != null ? record : new LanguageRecord(info.getId());
            record.setInfo(info);
            // With check false a record keeps its state: a new record is already checked, and a
            // stored unchecked one stays unchecked.
            record.setChecked(check || record.isChecked());
            // INSERT OR REPLACE writes the row whether or not it existed, so an entry that appears
            // twice in infos is simply saved twice, and the later one wins.
            record.save(db);
        }
    }

    /**
     * The languages that can be managed: the downloaded ones, in order.
     */
    public static List<LanguageRecord> filterAvailable(List<LanguageRecord> records) {
        return filter(records, false);
    }

    /**
     * The languages in use: the checked ones, the same instances.
     */
    public static List<LanguageRecord> getInstalledLanguages(List<LanguageRecord> records) {
        return filter(records, true);
    }

    private static List<LanguageRecord> filter(List<LanguageRecord> records, boolean inUse) {
        List<LanguageRecord> kept = new ArrayList<>();
        for (LanguageRecord r : records) {
            // inUse true keeps the checked records; inUse false keeps those whose package file
            // exists. Either way the same instances are kept in their input order.
            if (inUse ? r.isChecked() : r.isDownloaded()) {
                kept.add(r);
            }
        }
        return kept;
    }

    /**
     * The languages to type with: the checked, downloaded records in order. Never empty: without
     * one, the default language's record (or a new one for it).
     */
    public static List<LanguageRecord> prepare(List<LanguageRecord> records) {
        List<LanguageRecord> usable = new ArrayList<>();
        // Built from the default layout key so that equals can match it against a stored record of
        // the default language.
        LanguageRecord fallback = new LanguageRecord(KeyboardDefaults.Layouts.DEFAULT);
        // A null list is treated as empty, which leaves just the fallback.
        for (LanguageRecord r : records == null ? usable : records) {
            if (r.isChecked() && r.isDownloaded()) {
                usable.add(r);
            } else if (r.equals(fallback)) {
                fallback = r;
            }
        }
        // For example, when every record is unchecked the result is the one stored default record;
        // when no default record is stored it is a new, checked record with no local file.
        if (usable.isEmpty()) {
            usable.add(fallback);
        }
        return usable;
    }
}
