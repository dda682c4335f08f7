package unnamed;

/**
 * Kinds of events the app posts to its server through EventLogger.
 */
public enum EventType {
    LANGUAGE_DOWNLOADED,
    AD_INIT,
    AD_INIT_FAILURE,
    AD_SUCCESS,
    AD_FAILURE,
    AD_LOAD_FAILURE,
    AD_SHOW,
    LANGUAGE_USAGE,
    LANGUAGE_SETTING,
    DICTIONARY_LOADED,
    GUIDE
}
