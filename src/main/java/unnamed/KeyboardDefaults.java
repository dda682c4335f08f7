package unnamed;

import android.view.inputmethod.InputMethodSubtype;

/**
 * The keyboard's defaults.
 */
public final class KeyboardDefaults {
    private KeyboardDefaults() {
    }

    public static final class Layouts {
        /**
         * Locale key of the default language.
         */
        public static final String DEFAULT = "EN_US";

        private Layouts() {
        }

        /**
         * The layout LatinIME declares for the locale key, "qwerty" when it declares none.
         */
        public static String forLanguage(String localeKey) {
            for (InputMethodSubtype s : SubtypeProvider.getInstance().declared()) {
                String extra = s.getExtraValue().split(",")[0];
                if (s.getLocale().equalsIgnoreCase(localeKey) && extra.startsWith(LanguageManager.KEY_LAYOUT_TAG)) {
                    return extra.substring(LanguageManager.KEY_LAYOUT_TAG.length());
                }
            }
            return "qwerty";
        }
    }
}
