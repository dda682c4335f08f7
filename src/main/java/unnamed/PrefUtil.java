/*
 * Reads and writes the app's SharedPreferences: string values in any named file, long values in
 * the "app" file, and per-locale layouts in the layout file. Every write uses apply, so values can
 * be read at once while the disk write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.rendalia.ime.MainApp;

/**
 * The app's preferences: named files of string values, and the app's own file of numbers.
 */
public final class PrefUtil {
    private static final String APP_PREF = "app";

    private PrefUtil() {
    }

    private static SharedPreferences prefs(String prefName) {
        // MODE_PRIVATE keeps the file to this app; the same name always gives the same
        // SharedPreferences, so the repeated lookups agree.
        return MainApp.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value (null removes it).
     */
    public static void putString(String prefName, String key, String value) {
        prefs(prefName).edit().putString(key, value).apply();
    }

    public static String getString(String prefName, String key, String defaultValue) {
        return prefs(prefName).getString(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs(APP_PREF).edit().putLong(key, value).apply();
    }

    /**
     * The stored value, 0 when there is none.
     */
    public static long getLong(String key) {
        // A stored 0 and a missing key both read as 0.
        return prefs(APP_PREF).getLong(key, 0);
    }

    /**
     * The layout saved for a locale key ("EN_US"), or null.
     */
    public static String getSavedLayout(String localeKey) {
        // The key is KEY_LANGUAGE_LAYOUT followed by the locale key, the same form saveAll writes.
        return getString(LanguageManager.LAYOUT_PREF, LanguageManager.KEY_LANGUAGE_LAYOUT + localeKey, null);
    }

    /**
     * Saves each pair's layout (second) for its locale key (first), in one edit.
     */
    @SafeVarargs
    public static void saveAll(Pair<String, String>... layouts) {
        // All the pairs go into one edit and one apply, so readers never see only part of them; a
        // pair with a null second removes that locale's layout.
        SharedPreferences.Editor editor = prefs(LanguageManager.LAYOUT_PREF).edit();
        for (Pair<String, String> layout : layouts) {
            editor.putString(LanguageManager.KEY_LANGUAGE_LAYOUT + layout.first, layout.second);
        }
        editor.apply();
    }
}
