/*
 * Checks, against the served language files, that a downloaded language's dictionary loads with
 * one entry per distinct word, and that the custom setting adds the swype words. It also checks
 * that a country locale falls back to its language, that languages are found by id or alias, and
 * that sortByPriority orders records. Each test first finishes download and start-up work through
 * Keyboard.load or settle, then queries LanguageManager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Dictionaries, and finding and ordering languages. */
public class LanguageDictionaryTest extends Keyboard {
    int wordsOf(String id) throws Exception {
        // Lines are put in a set, so a word listed twice counts once, matching the dictionary's
        // size.
        return new HashSet<>(Files.readAllLines(new File(server.dataDir(), "langs/" + id).toPath())).size();
    }

    @Test
    public void dictionaryOfTheDownloadedPackageLoadsWithSwypeWordsWhenCustom() throws Exception {
        load("FR");
        final CountDownLatch loaded = new CountDownLatch(1);
        // null means the dictionary is not ready yet; the callback reports the outcome, and only a
        // successful load opens the latch.
        assertNull(lm().getDictionary(Locale.FRENCH, ok -> { if (ok) loaded.countDown(); }));
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        DictionaryFile fr = (DictionaryFile) lm().getDictionary(Locale.FRENCH, null);
        assertEquals(wordsOf("FR"), fr.getSize());
        // With the custom-dictionary preference on, the next loadDictionary yields a
        // CachedDictionaryFile holding the package words plus the swype words.
        PrefUtil.putString(DictionaryConfig.PREF, DictionaryConfig.KEY_USE_CUSTOM_DICT, "true");
        DictionaryFile en = (DictionaryFile) lm().loadDictionary(Locale.US, null);
        assertTrue(en instanceof CachedDictionaryFile);
        assertEquals(wordsOf("EN_US") + 6, en.getSize()); // the swype archive's words
        assertFalse(fr.isInitialized()); // released
    }

    @Test
    public void dictionaryFallsBackFromCountryToLanguage() throws Exception {
        load("FR");
        // Locale.FRANCE is fr_FR but only FR was downloaded, so the lookup lands on the
        // language-only dictionary and currentLocale becomes fr.
        assertEquals(wordsOf("FR"), ((DictionaryFile) lm().loadDictionary(Locale.FRANCE, null)).getSize());
        assertEquals("fr", lm().currentLocale);
    }

    @Test
    public void languagesAreFoundByIdOrAlias() throws Exception {
        // The file is added to the served data before settling, so the language list then includes
        // IW and its alias he can resolve to it.
        Files.write(new File(server.dataDir(), "langs/IW").toPath(), "שלום\n".getBytes("UTF-8"));
        settle();
        assertEquals("IW", lm().findLanguage("he").getId());
        assertEquals("FR", lm().findLanguage("fr").getId());
        assertNull(lm().findLanguage("ko"));
        // A locale with a country maps to its language id: pt_BR gives PT.
        assertEquals("PT", lm().getLanguageOf("pt_BR"));
    }

    @Test
    public void sortByPriorityPutsTheDeviceLocaleFirst() {
        LanguageRecord[] in = {new LanguageRecord("FR_FR"), new LanguageRecord("EN_GB"), new LanguageRecord("DE"), new LanguageRecord("EN_US")};
        // English US comes first, then the other English record, then FR_FR, then DE.
        assertEquals("EN_US EN_GB FR_FR DE", ids(LanguageManager.sortByPriority(Arrays.asList(in))));
    }
}
