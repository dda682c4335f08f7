package unnamed;

/**
 * Options of the dictionaries in use.
 */
public class DictionaryOptions {
    /**
     * Custom dictionaries on: a language's dictionary also takes the words of its swype archive.
     */
    public boolean useCustomDict;
}
