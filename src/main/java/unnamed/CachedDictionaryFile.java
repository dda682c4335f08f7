/*
 * Builds a dictionary from its main word list, then merges in the swype word lists.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dictionary file plus the word lists of the unpacked swype archive at swypePath.
 */
public class CachedDictionaryFile extends DictionaryFile {
    private static final Logger logger = LoggerFactory.getLogger("DictionaryFile");

    public CachedDictionaryFile(String path, long offset, long length, boolean useFullEditDistance, Locale locale,
                                String dictType, String swypePath) {
        super(path, offset, length, useFullEditDistance, locale, dictType);
        File swype = new File(swypePath);
        try {
            // Skipped when the main read failed, because words is then null and read would fail on
            // it. A swype path that is a directory is read file by file, so swype.length() is
            // ignored there.
            if (isValid()) {
                read(swype, 0, swype.length());
            }
        } catch (IOException e) {
            // Words already read from the main file are kept.
            logger.warn("swype words not read: " + swypePath, e);
        }
    }
}
