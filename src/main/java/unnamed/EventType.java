package unnamed;

/**
 * Kinds of events the app posts to its server through EventLogger.
 */
public enum EventType {
    LANGUAGE_DOWNLOADED,
    LANGUAGE_USAGE,
    DICTIONARY_LOADED,
    GUIDE
}
