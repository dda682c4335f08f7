package unnamed;

/**
 * Loading of a language's dictionary.
 */
public interface DictionaryLoader {
    /**
     * Told when a load ends, with whether the dictionary is ready.
     */
    interface Callback {
        void onLoaded(boolean initialized);
    }
}
