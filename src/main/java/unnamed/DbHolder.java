/*
 * Lazily opens the keyboard database through xUtils DbUtils and makes sure the language table
 * exists first.
 */
package unnamed;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.MainApp;

/**
 * The keyboard's database, opened with its table on first use.
 */
public class DbHolder {
    static final String DB_NAME = "keyboard.db";

    private DbUtils utils;

    public static DbHolder get() {
        return MainApp.getInstance().get(DbHolder.class);
    }

    public synchronized DbUtils utils() {
        // synchronized makes concurrent first callers share one DbUtils and run CREATE_TABLE once
        // per holder.
        if (utils == null) {
            utils = DbUtils.create(MainApp.getAppContext(), DB_NAME);
            utils.execNonQuery(LanguageRecord.CREATE_TABLE);
        }
        return utils;
    }
}
