/*
 * Gathers the keyboard's usage statistics and sends them to the server through EventLogger. Single
 * actions are sent at once as "kind:value" strings. Language switches are counted in memory and go
 * out as one LANGUAGE_USAGE event when the counts are reset. GuideStats and DictionaryUsage use
 * the same log path with their own event types.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * The keyboard's usage statistics, handed to the server as EventLogger events.
 */
public final class Stats {
    /**
     * Language switches per locale since the last language sync.
     */
    public static final LanguageCounts languages = new LanguageCounts();

    private Stats() {
    }

    public static void onLanguageChanged(String locale) {
        languages.count(locale);
    }

    public static void logLanguageDeleted(String name) {
        log(EventType.LANGUAGE_SETTING, "deleted:" + name);
    }

    public static void logLanguageChecked(String name) {
        log(EventType.LANGUAGE_SETTING, "checked:" + name);
    }

    public static void logLanguageUnchecked(String name) {
        log(EventType.LANGUAGE_SETTING, "unchecked:" + name);
    }

    static void log(EventType type, String value) {
        // Every statistic goes through this one call, with no buffering in between.
        EventLogger.getInstance().log(type, value);
    }

    public static final class LanguageCounts {
        /**
         * The TreeMap keeps the locales sorted, so the sent text lists them in alphabetical order;
         * as a TreeMap it rejects a null locale with NullPointerException.
         */
        private final Map<String, Integer> counts = new TreeMap<>();

        /**
         * Synchronized together with reset, so no switch is lost or counted twice while the counts
         * are sent and cleared.
         */
        synchronized void count(String locale) {
            Integer n = counts.get(locale);
            // For example, switching to "fr" twice makes its count 1 and then 2.
            counts.put(locale, n == null ? 1 : n + 1);
        }

        /**
         * Sends the counts (LANGUAGE_USAGE, e.g. "{en_US=2, fr=1}") and starts again.
         */
        public synchronized void reset() {
            // An empty period sends nothing, but the counts are still cleared.
            if (!counts.isEmpty()) {
                log(EventType.LANGUAGE_USAGE, counts.toString());
            }
            counts.clear();
        }
    }

    /**
     * Steps of the user's way through the language guide, as GUIDE events "step:value".
     */
    public static final class GuideStats {
        private GuideStats() {
        }

        static void step(String step, String value) {
            // An empty value still keeps the colon, for example "delete_confirm_shown:".
            log(EventType.GUIDE, step + ":" + value);
        }

        public static void onLanguageDownloadStart(String id) {
            step("language_download_start", id);
        }

        public static void onLanguageDownloadFinished(String id) {
            step("language_download_finished", id);
        }

        public static void onLanguageDownloadFailed(String id, boolean cancelled) {
            // A cancelled download and a failed one are reported as different steps.
            step(cancelled ? "language_download_cancelled" : "language_download_failed", id);
        }

        public static void onLanguageSwitched(String locale) {
            step("language_switched", locale);
        }

        public static void onLanguageDeleted(String id) {
            step("language_deleted", id);
        }

        public static void onDeleteConfirmShown() {
            step("delete_confirm_shown", "");
        }

        public static void thesaurusRetryClicked() {
            step("thesaurus_retry", "");
        }

        public static void emptyPageRetryClicked() {
            step("empty_page_retry", "");
        }

        public static void networkRecovered() {
            step("network_recovered", "");
        }

        public static void dictionaryDownloadClicked(String id) {
            step("dictionary_download", id);
        }

        public static void dictionaryDownloadCanceled(String id) {
            step("dictionary_download_cancelled", id);
        }
    }

    /**
     * Reports which package each locale's dictionary was loaded from.
     */
    public static final class DictionaryUsage {
        private DictionaryUsage() {
        }

        /**
         * A locale's dictionary was loaded from the package md5 (DICTIONARY_LOADED "locale:md5").
         */
        public static void onDictionaryLoaded(String locale, String md5) {
            log(EventType.DICTIONARY_LOADED, locale + ":" + md5);
        }
    }
}
