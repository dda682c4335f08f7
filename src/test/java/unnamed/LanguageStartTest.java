/*
 * Runs the app start as MainApp does it and checks the resulting language lists, current subtype
 * and inited broadcast. It also feeds MainApp a configuration with a French locale, once with
 * tablet qualifiers and once with the default ones, to see whether a download of FR begins. The
 * download test registers its listener on DownloadManager before the change so it cannot miss the
 * task.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import com.rendalia.ime.MainApp;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The start as MainApp runs it, and system locale changes as Android hands them to MainApp. */
public class LanguageStartTest extends Keyboard {
    static Configuration french() {
        Configuration config = new Configuration();
        // fr_FR as the new system locale handed to onConfigurationChanged.
        config.setLocale(Locale.FRANCE);
        return config;
    }

    @Test
    public void startKeepsBundledAndServerLanguagesWithSubtypes() throws Exception {
        // Registered before settling, so the one inited broadcast of start-up is caught and
        // counted.
        List<Intent> inited = broadcasts(LanguageManager.ACTION_LANGUAGE_INITED);
        settle();
        assertEquals("EN_US* DE FR", ids(lm().getLanguages())); // KO has no subtype
        assertEquals("EN_US*", ids(lm().getLanguageList()));
        assertEquals("en_US", lm().getCurrentSubtype().getLocale());
        assertEquals(1, inited.size());
        // EN_US is the only downloaded language at start and has its swype file.
        assertTrue(LanguageManager.hasSwypeFile("EN_US"));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletDownloadsTheNewSystemLanguage() throws Exception {
        settle();
        Download download = new Download(false);
        // Listening on the language download type before the change, so the download the change
        // starts is the one awaited.
        DownloadManager.getInstance().addListener(LanguageManager.DOWNLOAD_TYPE_LANGUAGE, download);
        MainApp.getInstance().onConfigurationChanged(french());
        download.await();
        assertEquals("EN_US* DE FR*", ids(lm().getLanguages()));
        assertEquals("fr", lm().getCurrentSubtype().getLocale());
    }

    @Test
    public void phoneIgnoresTheSystemLanguage() throws Exception {
        settle();
        MainApp.getInstance().onConfigurationChanged(french());
        // On the default screen no FR download task exists after the same change.
        assertNull(DownloadManager.getInstance().getTask(LanguageManager.languageKey("FR")));
    }
}
