/*
 * Downloads a language through LanguageManager and checks the stored record, the current subtype
 * and the progress, success and failure broadcasts. It also unchecks, rechecks and removes a
 * language and watches the visible list and current locale follow. stored reads the database
 * directly, so assertions see what was persisted, not only in-memory state. Every step that queues
 * work is followed by settle, or by Download.await which settles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** Language downloads, and checking and removing languages. */
public class LanguageDownloadTest extends Keyboard {
    static final String PROGRESS = LanguageManager.ACTION_LANGUAGE_DOWNLOAD_PROGRESS;
    static final String SUCCESS = LanguageManager.ACTION_LANGUAGE_DOWNLOAD_SUCCESS;
    static final String FAILED = LanguageManager.ACTION_LANGUAGE_DOWNLOAD_FAILED;

    static LanguageRecord stored(String id) {
        // Reads every stored record from the database and picks the one with this id, or none.
        return CollectionUtil.find(LanguageRecordUtil.queryAll(DbHolder.get().utils(), LanguageRecord.class), id, LanguageRecord::getId);
    }

    @Test
    public void downloadedLanguageIsStoredAndBecomesCurrent() throws Exception {
        List<Intent> got = broadcasts(PROGRESS, SUCCESS, FAILED);
        load("FR");
        LanguageRecord fr = stored("FR");
        assertTrue(fr.isDownloaded());
        // The local path is the language directory named by the record's md5.
        assertEquals(lm().getLanguageDir(fr.getMd5()), fr.getLocalPath());
        assertEquals("fr", lm().getCurrentSubtype().getLocale());
        // The receiver was registered before load, so the first intent is a progress one and the
        // last one the success carrying id and total.
        assertEquals(PROGRESS, got.get(0).getAction());
        Intent last = got.get(got.size() - 1);
        assertEquals(SUCCESS, last.getAction());
        assertEquals("FR", last.getStringExtra(LanguageRecordUtil.EXTRA_ID));
        assertEquals(425, last.getLongExtra(LanguageRecordUtil.EXTRA_TOTAL, 0));
    }

    @Test
    public void failedDownloadsBroadcastTheirError() throws Exception {
        // Settling first lets start-up finish; deleting the served FR file then makes its download
        // fail with HTTP 404.
        settle();
        new File(server.dataDir(), "langs/FR").delete();
        List<Intent> failed = broadcasts(FAILED);
        // The request is accepted although it will fail; with a null listener only the broadcast
        // reports the failure.
        assertTrue(lm().loadLanguage("FR", null));
        Download cancelled = new Download(true);
        lm().loadLanguage("DE", cancelled);
        // Awaiting the cancelled DE download also settles, so FR's 404 broadcast has arrived too,
        // ahead of DE's.
        cancelled.await();
        assertEquals("HTTP 404", failed.get(0).getStringExtra(LanguageRecordUtil.EXTRA_ERROR));
        assertFalse(failed.get(0).getBooleanExtra(LanguageRecordUtil.EXTRA_CANCELLED, true));
        assertEquals("DE", failed.get(1).getStringExtra(LanguageRecordUtil.EXTRA_ID));
        assertTrue(failed.get(1).getBooleanExtra(LanguageRecordUtil.EXTRA_CANCELLED, false));
        // Neither failed download is marked downloaded, so only EN_US carries the star.
        assertEquals("EN_US* DE FR", ids(lm().getLanguages()));
    }

    @Test
    public void uncheckedAndRemovedLanguagesLeaveTheList() throws Exception {
        load("FR");
        List<Intent> got = broadcasts(LanguageManager.ACTION_LANGUAGE_STATE_CHANGED, LanguageManager.ACTION_LANGUAGE_REMOVED);
        // Unchecking keeps FR downloaded but drops it from getLanguageList and stores checked as
        // false.
        lm().setLanguageChecked("FR", false);
        settle();
        assertEquals("EN_US*", ids(lm().getLanguageList()));
        assertFalse(stored("FR").isChecked());
        lm().setLanguageChecked("FR", true);
        // Rechecking alone restores FR to the list; updateCurrentLanguage also makes it the
        // current subtype.
        lm().updateCurrentLanguage("FR");
        settle();
        assertEquals("EN_US* FR*", ids(lm().getLanguageList()));
        assertEquals("fr", lm().getCurrentSubtype().getLocale());
        String file = lm().findLanguage("FR").getLocalPath();
        // Removing the current language deletes its file, drops it from the list and falls back to
        // en_US.
        assertTrue(lm().removeLanguage("FR"));
        settle();
        assertFalse(new File(file).exists());
        assertEquals("EN_US*", ids(lm().getLanguageList()));
        assertEquals("en_US", lm().getCurrentSubtype().getLocale());
        // Index 2 assumes exactly two broadcasts of these actions came before the removal.
        assertEquals(LanguageManager.ACTION_LANGUAGE_REMOVED, got.get(2).getAction());
        assertEquals("FR", got.get(2).getStringExtra(LanguageRecordUtil.EXTRA_ID));
    }
}
