/*
 * Loads a word list into an ordered set. read takes a byte range of a file, or recurses into every
 * file of a directory, and splits the text into trimmed lines. A failed read in the constructor
 * leaves words null. isValid, getSize and isInitialized then report an unusable dictionary, and
 * close sets the same state.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dictionary read from a plain word list, one word a line: length bytes from offset of the file,
 * or every file when path is a directory.
 */
public class DictionaryFile implements LanguageDictionary {
    private static final Logger logger = LoggerFactory.getLogger("DictionaryFile");

    /**
     * LinkedHashSet drops repeated words and keeps them in the order first read.
     */
    private Set<String> words = new LinkedHashSet<>();

    public DictionaryFile(String path, long offset, long length, boolean useFullEditDistance, Locale locale, String dictType) {
        try {
            read(new File(path), offset, length);
        } catch (IOException e) {
            logger.warn("cannot read " + path, e);
            words = null;
        }
    }

    /**
     * Adds the words of the file's part (of each file of a directory).
     */
    final void read(File file, long offset, long length) throws IOException {
        File[] files = file.listFiles();
        // listFiles is non-null only for a directory, and then each child is read whole, ignoring
        // offset and length.
        if (files != null) {
            for (File f : files) {
                read(f, 0, f.length());
            }
            return;
        }
        // The whole part is read into memory at once; readFully throws if the file ends before
        // length bytes.
        byte[] bytes = new byte[(int) length];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(offset);
            in.readFully(bytes);
        } finally {
            in.close();
        }
        for (String line : new String(bytes, "UTF-8").split("\n")) {
            // Trimming strips spaces and carriage returns, and blank lines are skipped, so the
            // lines "a ", "" and "b" yield a and b.
            if (!line.trim().isEmpty()) {
                words.add(line.trim());
            }
        }
    }

    /**
     * True when the file was read and holds words.
     */
    public boolean isValid() {
        return words != null && !words.isEmpty();
    }

    /**
     * The number of distinct words.
     */
    public int getSize() {
        return words == null ? 0 : words.size();
    }

    @Override
    public boolean isInitialized() {
        return words != null;
    }

    @Override
    public void close() {
        words = null;
    }
}
