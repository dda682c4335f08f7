/*
 * Base for downloadable dictionaries, holding their id, with static readers for the extras of the
 * download broadcasts.
 */
package unnamed;

import android.content.Intent;

/**
 * A downloadable dictionary (its id), and the readers of the download broadcasts' extras that
 * LanguageRecordUtil writes.
 */
public class DictionaryDownload {
    private String id;

    public String getId() {
        return id;
    }

    public static String getDownloadId(Intent intent) {
        return LanguageRecordUtil.getLanguageIdFromIntent(intent);
    }

    public static long getTotalLength(Intent intent) {
        // Absent extras read as 0, false or null, so a broadcast without them looks like no
        // progress, not canceled and no error.
        return intent.getLongExtra(LanguageRecordUtil.EXTRA_TOTAL, 0);
    }

    public static long getDownloadedLength(Intent intent) {
        return intent.getLongExtra(LanguageRecordUtil.EXTRA_DOWNLOADED, 0);
    }

    public static boolean isCanceled(Intent intent) {
        return intent.getBooleanExtra(LanguageRecordUtil.EXTRA_CANCELLED, false);
    }

    public static String getErrorMessage(Intent intent) {
        return intent.getStringExtra(LanguageRecordUtil.EXTRA_ERROR);
    }
}
