package unnamed;

import java.io.Closeable;

/**
 * A loaded dictionary of a language; closing it releases its words.
 */
public interface LanguageDictionary extends Closeable {
    /**
     * True from loading until closed.
     */
    boolean isInitialized();
}
