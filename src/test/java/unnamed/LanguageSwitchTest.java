/*
 * Switches languages through LatinIME and LanguageManager and checks which subtype locales reach
 * the IME, the saved locale, the broadcasts and the layout choices. Ime records every locale
 * passed to onCurrentInputMethodSubtypeChanged, so a test compares the whole sequence of switches.
 * Layout tests set a layout and then read it back through a fresh LanguageManager, or through the
 * subtype's extra value found by extraOf.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Switching languages through LatinIME, and layouts. */
public class LanguageSwitchTest extends Keyboard {
    /** LatinIME noting the subtypes it is told of. */
    static class Ime extends LatinIME {
        /**
         * Locales in the order the IME was told of them.
         */
        final List<String> told = new ArrayList<>();

        @Override
        public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
            // The super call keeps LatinIME's own handling; only the locale is recorded.
            super.onCurrentInputMethodSubtypeChanged(newSubtype);
            told.add(newSubtype.getLocale());
        }
    }

    static Ime ime() {
        // Robolectric builds the service and runs its onCreate.
        return Robolectric.buildService(Ime.class).create().get();
    }

    static String extraOf(String locale) {
        // Returns the extra value of the first subtype whose locale matches, or null when none
        // does.
        for (InputMethodSubtype s : lm().getAllSubtypes()) if (s.getLocale().equals(locale)) return s.getExtraValue();
        return null;
    }

    @Test
    public void switchLanguageTellsTheImeAndSavesTheLocale() throws Exception {
        load("FR");
        // After load, FR is current, so its display name is the French one.
        assertEquals("français", lm().getCurrentLanguageName());
        List<Intent> changed = broadcasts(LanguageManager.ACTION_LANGUAGE_CHANGED);
        Ime ime = ime();
        lm().switchLanguage(ime, lm().findLanguage("EN_US"));
        // Idling delivers what switchLanguage posted to the main looper before the asserts read
        // the IME and the broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("en_US"), ime.told);
        assertEquals("EN_US", lm().getSavedLocale());
        assertEquals(1, changed.size());
        // EN_US and FR are the two enabled subtypes.
        assertEquals(2, lm().getEnabledSubtypes().size());
    }

    @Test
    public void switchByOffsetWrapsAtTheEnds() throws Exception {
        load("FR"); // [EN_US, FR], FR current
        Ime ime = ime();
        // With FR at index 1 of two: +1 gives index 2, wrapping to 0 (EN_US); -1 goes back to 1
        // (FR); +5 gives 6, wrapping to 0 (EN_US).
        lm().switchLanguageByOffset(ime, 1);
        lm().switchLanguageByOffset(ime, -1);
        lm().switchLanguageByOffset(ime, 5);
        assertEquals(Arrays.asList("en_US", "fr", "en_US"), ime.told);
    }

    @Test
    public void languageWithoutSubtypeSwitchesSilently() throws Exception {
        settle();
        LanguageRecord stored = new LanguageRecord("XX"); // a downloaded language the keyboard has no subtype for
        stored.save(DbHolder.get().utils());
        // Borrowing EN_US's local path makes XX a downloaded record; reload(true) rereads the
        // stored records so it joins the list.
        stored.setLocalPath(DbHolder.get().utils(), lm().findLanguage("EN_US").getLocalPath());
        lm().reload(true);
        Ime ime = ime();
        lm().switchLanguage(ime, lm().findLanguage("XX"));
        lm().switchLanguageByOffset(ime, 1);
        // Switching to XX tells the IME nothing, so en_US from the offset switch is the only
        // locale told.
        assertEquals(Arrays.asList("en_US"), ime.told);
    }

    @Test
    public void layoutSetForALanguageIsKeptOverARestart() throws Exception {
        settle();
        // en_US offers three layouts in this order, and a layout name with extra keys maps to its
        // own display name.
        assertEquals(Arrays.asList("qwerty", "qwertz", "azerty"), lm().getLayouts("en_US"));
        assertEquals("swiss", lm().getLayoutDisplayName("qwertz+üßöä"));
        assertEquals("qwerty", lm().getCurrentLayout());
        lm().setLayoutForLanguage("en_US", "azerty");
        assertEquals("azerty", lm().getCurrentLayout());
        // A fresh LanguageManager initialised on the same app reads azerty back, so
        // setLayoutForLanguage persisted the choice.
        LanguageManager restarted = new LanguageManager();
        restarted.init(MainApp.getInstance());
        settle();
        assertEquals("azerty", restarted.getCurrentLayout());
    }

    @Test
    public void setLayoutReplacesOrAddsTheLayoutTag() throws Exception {
        settle();
        lm().setLayoutForLanguage("FR", "azerty accentué");
        lm().setLayoutForLanguage("FI", "QWERTY Suomi");
        // Both subtypes end with a KeyboardLayoutSet tag naming the given layout, followed by
        // AsciiCapable.
        assertEquals("KeyboardLayoutSet=azerty accentué,AsciiCapable", extraOf("fr"));
        assertEquals("KeyboardLayoutSet=QWERTY Suomi,AsciiCapable", extraOf("fi"));
    }
}
