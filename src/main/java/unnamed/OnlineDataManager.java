/*
 * Fetches the online.json and extras.json documents and keeps the last copy of each; the app's
 * MainApp holds the single instance.
 */
package unnamed;

import com.rendalia.ime.MainApp;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's online documents (online.json and extras.json), fetched and kept.
 */
public class OnlineDataManager {
    private static final Logger logger = LoggerFactory.getLogger("OnlineDataManager");

    private String online;
    private String extras;

    public static OnlineDataManager getInstance() {
        return MainApp.getInstance().get(OnlineDataManager.class);
    }

    public void reload(boolean force) {
        // The path is relative to what EventLogger.fetch resolves it against.
        online = fetch("files/docs/online.json", online, force);
    }

    public void reloadExtras(boolean force) {
        extras = fetch("files/docs/extras.json", extras, force);
    }

    /**
     * The document from the server; the kept one when not forced or when the fetch fails.
     */
    static String fetch(String path, String kept, boolean force) {
        // A kept copy is returned without a request unless force is set, so the first call, when
        // nothing is kept yet, always fetches.
        if (kept != null && !force) {
            return kept;
        }
        try {
            return EventLogger.getInstance().fetch(path);
        } catch (IOException e) {
            logger.warn("not fetched: " + path, e);
            return kept;
        }
    }
}
