package unnamed;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * Fills LanguageManager's subtype map.
 */
public final class SubtypeUtil {
    private static final String LAYOUT_TAG = LanguageManager.KEY_LAYOUT_TAG;

    private SubtypeUtil() {
    }

    /**
     * Puts each declared subtype under its locale key ("EN_US"), with the layout saved for that key
     * where there is one: a saved extra value replaces the declared one, a saved layout name goes
     * into its layout tag.
     */
    public static void prepare(Map<String, InputMethodSubtype> subtypes) {
        for (InputMethodSubtype s : SubtypeProvider.getInstance().declared()) {
            String key = LanguageManager.normalizeKey(s.getLocale());
            String saved = PrefUtil.getSavedLayout(key);
            if (!StringUtil.isEmpty(saved) && !saved.contains(LAYOUT_TAG)) {
                saved = s.getExtraValue().contains(LAYOUT_TAG) ? s.getExtraValue().replaceFirst(LAYOUT_TAG + "[^,]*",
                        Matcher.quoteReplacement(LAYOUT_TAG + saved)) : LAYOUT_TAG + saved + "," + s.getExtraValue();
            }
            subtypes.put(key, StringUtil.isEmpty(saved) ? s : SubtypeFactory.create(s.getNameResId(), s.getIconResId(),
                    s.getLocale(), s.getMode(), saved, s.isAuxiliary(), s.overridesImplicitlyEnabledSubtype(), 0));
        }
    }
}
