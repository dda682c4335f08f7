/*
 * Builds the current dictionary options from stored preferences; MainApp holds the one instance.
 */
package unnamed;

import com.rendalia.ime.MainApp;

/**
 * The dictionary options in force, kept in the "dictionary" preferences.
 */
public class DictionaryConfig {
    static final String PREF = "dictionary";
    static final String KEY_USE_CUSTOM_DICT = "use_custom_dict";

    public static DictionaryConfig getInstance() {
        return MainApp.getInstance().get(DictionaryConfig.class);
    }

    /**
     * The current options, read from the preferences.
     */
    public DictionaryOptions getCurrent() {
        DictionaryOptions options = new DictionaryOptions();
        // Stored as text: only "true", in any case, turns custom dictionaries on, and a missing
        // key falls back to "false".
        options.useCustomDict = Boolean.parseBoolean(PrefUtil.getString(PREF, KEY_USE_CUSTOM_DICT, "false"));
        return options;
    }
}
