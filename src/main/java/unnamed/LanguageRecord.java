/*
 * Maps one row of language_record to an object and writes it back: read builds a record from a
 * cursor row, setInfo stores the server's LanguageInfo as JSON, and update or save write the row.
 * The parsed info is kept in memory and, when it is missing, rebuilt from the JSON on first use;
 * the package and md5 getters go through that cached object. Records are equal when their ids are
 * equal, which lets lists swap in a newer instance of the same language.
 */
package unnamed;

import android.database.Cursor;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * A language the keyboard knows, one row of the database: its locale key (id and lang, e.g.
 * "FR"), the server's info as JSON, whether it is in use (checked, the default) and its local
 * package file.
 */
public class LanguageRecord {
    static final String TABLE = "language_record";
    /**
     * The column order here matches the order that read expects and that
     * LanguageRecordUtil.queryAll selects.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id TEXT PRIMARY KEY, checked INTEGER, local_path TEXT, info TEXT)";

    private final String id;
    private boolean checked = true;
    private String localPath;
    private String info;
    /**
     * Cache of the info JSON; setInfo fills it directly and getDeserialized parses the JSON only
     * when it is still empty.
     */
    private transient LanguageInfo deserialized;

    LanguageRecord(String id) {
        // The id is normalized before storage, so the equals, hashCode and SQL lookups all use the
        // normalized key.
        this.id = LanguageManager.normalizeKey(id);
    }

    /**
     * The record of the row the cursor is on (columns id, checked, local_path, info).
     */
    static LanguageRecord read(Cursor c) {
        // Expects columns in the order id, checked, local_path, info; any nonzero checked value
        // reads as true.
        LanguageRecord record = new LanguageRecord(c.getString(0));
        record.checked = c.getInt(1) != 0;
        record.localPath = c.getString(2);
        record.info = c.getString(3);
        return record;
    }

    void setInfo(LanguageInfo info) {
        // The JSON and the cached object are set together so that they cannot disagree until info
        // is next replaced.
        this.info = new Gson().toJson(info);
        deserialized = info;
    }

    public String getId() {
        return id;
    }

    public String getLang() {
        return id;
    }

    /**
     * The language's English name, e.g. "French".
     */
    public String getName() {
        return getDisplayName("en");
    }

    /**
     * The language's name in the language of locale ("fr" gives "français" for FR).
     */
    public String getDisplayName(String locale) {
        // Both sides go through toLocale, so getDisplayName("fr") on a record with id "FR" asks
        // for the name of Locale("fr") in French.
        return toLocale(id).getDisplayName(toLocale(locale));
    }

    static Locale toLocale(String key) {
        // The limit of 2 splits only at the first underscore: "en_US" gives language "en" and
        // country "US", and "FR" gives language "fr" with an empty country.
        String[] parts = key.split("_", 2);
        return new Locale(parts[0].toLowerCase(Locale.US), parts.length > 1 ? parts[1].toUpperCase(Locale.US) : "");
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * True when the record has a local package file.
     */
    public boolean isLocal() {
        // Only checks that a path is recorded; isDownloaded also checks that the file exists.
        return !StringUtil.isEmpty(localPath);
    }

    /**
     * True when the local package file is there.
     */
    public boolean isDownloaded() {
        return isLocal() && new File(localPath).exists();
    }

    /**
     * The server's info, or null.
     */
    public synchronized LanguageInfo getDeserialized() {
        // Synchronized so that two threads reading a record at the same time do not both parse the
        // JSON and overwrite each other's cache.
        if (deserialized == null && info != null) {
            deserialized = new Gson().fromJson(info, LanguageInfo.class);
        }
        return deserialized;
    }

    LanguagePackage getPackage() {
        return getDeserialized() == null ? null : getDeserialized().getPackage();
    }

    public String getMd5() {
        return getPackage() == null ? null : getPackage().getMd5();
    }

    public void setLocalPath(DbUtils db, String path) {
        // The path is written to the database at once; deleteFile, by contrast, writes nothing.
        localPath = path;
        update(db);
    }

    /**
     * Deletes the package file (and its unpacked folder); the record has no local path after.
     */
    public void deleteFile() {
        if (isLocal()) {
            FileUtil.delete(new File(localPath));
            FileUtil.delete(new File(localPath + ".dir"));
        }
        // Only the field is cleared; the caller has to call update or save for the row to lose its
        // path as well.
        localPath = null;
    }

    /**
     * Writes the state of the record's row.
     */
    public void update(DbUtils db) {
        // An UPDATE changes no row when the id is not stored yet, so a new record needs save
        // first.
        db.execNonQuery("UPDATE " + TABLE + " SET checked = ?, local_path = ?, info = ? WHERE id = ?",
                checked ? 1 : 0, localPath, info, id);
    }

    /**
     * Writes the record, adding its row if absent.
     */
    public void save(DbUtils db) {
        // INSERT OR REPLACE writes every column, so a row saved again takes on all of this
        // record's current values.
        db.execNonQuery("INSERT OR REPLACE INTO " + TABLE + " (id, checked, local_path, info) VALUES (?, ?, ?, ?)",
                id, checked ? 1 : 0, localPath, info);
    }

    /**
     * Puts this record in place of the list's record with the same id.
     */
    public void updateIn(List<LanguageRecord> list) {
        // indexOf uses equals, which compares ids, so the list's older instance of the same
        // language is replaced; when the id is absent the list is left unchanged.
        int index = list.indexOf(this);
        if (index >= 0) {
            list.set(index, this);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the normalized id counts; checked, path and info take no part, matching hashCode.
        return o instanceof LanguageRecord && id.equals(((LanguageRecord) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
