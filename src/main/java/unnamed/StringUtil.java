/*
 * Gives null-safe string checks, the key form of a locale, input cleanup and a progress percent.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Null-safe string helpers shared by the keyboard and the ad code.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * The value's text, or "" for null.
     */
    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean isEmpty(String s) {
        // True for both null and "".
        return TextUtils.isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Lookup-key form of a locale, upper case as in "EN_US".
     */
    public static String toKey(String s) {
        // Locale.US is used so that the upper-case result does not depend on the device's
        // language.
        return s == null ? null : s.toUpperCase(Locale.US);
    }

    public static boolean sameIgnoreCase(String a, String b) {
        // Two nulls count as equal; a null and a non-null value do not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Trimmed text with '-' turned into '_' ("pt-BR " gives "pt_BR"); "" for null.
     */
    public static String clean(String s) {
        return s == null ? "" : s.trim().replace('-', '_');
    }

    /**
     * Whole percent of progress in total, e.g. "25%"; "0%" while the total is unknown.
     */
    public static String formatProgress(long progress, long total) {
        // Whole numbers, rounded down: progress 512 of total 2048 gives 51200 / 2048 = 25, that is
        // "25%", and 999 of 1000 gives "99%". A total of 0 or less gives "0%".
        return (total > 0 ? 100 * progress / total : 0) + "%";
    }
}
