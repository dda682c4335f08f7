package unnamed;

import com.rendalia.ime.MainApp;

/**
 * The keyboard's settings document from the server, fetched and kept.
 */
public class ImeSettings {
    private String settings;

    public static ImeSettings getInstance() {
        return MainApp.getInstance().get(ImeSettings.class);
    }

    public void reload(boolean force) {
        settings = OnlineDataManager.fetch("files/docs/settings.json", settings, force);
    }
}
