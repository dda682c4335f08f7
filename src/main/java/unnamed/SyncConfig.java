package unnamed;

import com.rendalia.ime.MainApp;

/**
 * When the language list was last synced with the server; one sync a day is due.
 */
public class SyncConfig {
    static final String PREF = "sync";
    static final String KEY_LANGUAGES_SYNCED = "languages_synced";
    static final long INTERVAL = 86400000;

    public static SyncConfig getInstance() {
        return MainApp.getInstance().get(SyncConfig.class);
    }

    /**
     * True when the last sync is a day old or there was none.
     */
    public boolean needsSync() {
        return System.currentTimeMillis() - Long.parseLong(PrefUtil.getString(PREF, KEY_LANGUAGES_SYNCED, "0")) >= INTERVAL;
    }

    public void markSynced() {
        PrefUtil.putString(PREF, KEY_LANGUAGES_SYNCED, String.valueOf(System.currentTimeMillis()));
    }
}
