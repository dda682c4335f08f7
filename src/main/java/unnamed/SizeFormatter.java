/*
 * Formats a byte count for display in B, KB or MB.
 */
package unnamed;

import java.util.Locale;

/**
 * Byte counts as short text: "76 B", "1.5 KB", "2.0 MB".
 */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    public static String format(long bytes) {
        // For example, 1536 bytes are 1536 / 1024 = 1.5, giving "1.5 KB"; negative counts also
        // take this branch.
        if (bytes < 1024) {
            return bytes + " B";
        }
        // Locale.US keeps the decimal point as "." whatever the device's language.
        return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", bytes / 1024f)
                : String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
