/*
 * Walks the language manager through its life against the stub server, with lm(), load, settle,
 * broadcasts and server taken from the Keyboard base class. It prints the languages after start,
 * then loads FR while collecting the download broadcasts. Next it switches languages through an
 * Ime service, so each subtype change is printed. It sets a layout and builds a second manager to
 * see what persisted. Last it loads a dictionary, unchecks and removes FR, asks for a language the
 * server lacks, and waits for the server's event log.
 */
package unnamed;

import android.content.Intent;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The keyboard's language manager after the app's start, against the server stand-in: list,
 * download, switch through LatinIME, layouts over a restart, dictionary, uncheck and remove.
 */
public class KeyboardExample extends Keyboard {
    /** LatinIME printing what it is told. */
    public static class Ime extends LatinIME {
        /**
         * Calls super first so LatinIME's own logging runs, then prints the locale and extra value
         * that LanguageManager reported.
         */
        @Override
        public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
            super.onCurrentInputMethodSubtypeChanged(subtype);
            System.out.println("  LatinIME told: " + subtype.getLocale() + " [" + subtype.getExtraValue() + "]");
        }
    }

    static void say(String text) {
        System.out.println(text);
    }

    /**
     * Joins each record's id, display name and flags; the trailing space is trimmed, and an empty
     * list gives "".
     */
    static String describe(List<LanguageRecord> records) {
        StringBuilder s = new StringBuilder();
        for (LanguageRecord r : records) {
            // The record is asked for its display name under its own id.
            s.append(r.getId()).append(" (").append(r.getDisplayName(r.getId())).append(r.isDownloaded() ? ", downloaded" : "")
                    .append(r.isChecked() ? "" : ", unchecked").append(") ");
        }
        return s.toString().trim();
    }

    @Test
    public void run() throws Exception {
        settle();
        say("Languages after start: " + describe(lm().getLanguages()));
        say("In use: " + describe(lm().getLanguageList()) + ", current " + lm().getCurrentSubtype().getLocale());

        // Registered before load("FR"), so every progress and success broadcast of that download
        // is captured in arrival order.
        List<Intent> got = broadcasts(LanguageManager.ACTION_LANGUAGE_DOWNLOAD_PROGRESS, LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS);
        load("FR");
        // Takes the last broadcast as the finishing one, and counts every earlier one as progress.
        Intent done = got.get(got.size() - 1);
        say("Downloading FR: " + (got.size() - 1) + " progress broadcasts, then " + done.getAction() + " id="
                + done.getStringExtra(LanguageRecordUtil.EXTRA_ID) + " total=" + done.getLongExtra(LanguageRecordUtil.EXTRA_TOTAL, 0));
        say("FR stored at " + lm().findLanguage("FR").getLocalPath() + "; current now " + lm().getCurrentSubtype().getLocale());

        // create() runs the service's onCreate only; it is handed straight to the switch calls.
        Ime ime = Robolectric.buildService(Ime.class).create().get();
        say("Switch by offset +1:");
        lm().switchLanguageByOffset(ime, 1);
        say("Switch to FR:");
        lm().switchLanguage(ime, lm().findLanguage("FR"));
        say("Current language " + lm().getCurrentLanguageName() + ", layout " + lm().getCurrentLayout() + " of " + lm().getLayouts("fr"));
        lm().setLayoutForLanguage("fr", "azerty accentué");
        say("Layout set to " + lm().getCurrentLayout() + " (" + lm().getLayoutDisplayName(lm().getCurrentLayout()) + ")");
        // A fresh manager, initialized on the same application, reads back what the first one
        // stored; settle lets that finish before its subtype and layout are read.
        LanguageManager restarted = new LanguageManager();
        restarted.init(MainApp.getInstance());
        settle();
        say("After a restart of the manager: " + restarted.getCurrentSubtype().getLocale() + ", layout " + restarted.getCurrentLayout());

        // The cast assumes loadDictionary returns a DictionaryFile for fr_FR and throws
        // ClassCastException otherwise.
        DictionaryFile dict = (DictionaryFile) lm().loadDictionary(Locale.FRANCE, null);
        say("Dictionary for fr_FR: " + dict.getSize() + " words (from the fr package, md5 " + lm().getCurrentMd5() + ")");

        lm().setLanguageChecked("FR", false);
        settle();
        say("FR unchecked: in use " + describe(lm().getLanguageList()) + ", current " + lm().getCurrentSubtype().getLocale());
        lm().removeLanguage("FR");
        settle();
        say("FR removed: " + describe(lm().getLanguages()));
        // Prints both results for a language the server does not have, so either may show null or
        // false.
        say("Asking for IT (not on the server): loadLanguage=" + lm().loadLanguage("IT", null) + ", findLanguage=" + lm().findLanguage("IT"));

        // Waits at most 50 polls of 100 ms for the DICTIONARY_LOADED event, since the server
        // receives events from another thread.
        for (int i = 0; i < 50 && !server.received().contains("DICTIONARY_LOADED"); i++) Thread.sleep(100);
        say("Events the server received:\n" + server.received().trim());
    }
}
