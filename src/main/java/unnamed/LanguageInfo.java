/*
 * Holds one language entry as the server lists it; the fields are filled through the constructor
 * or by Gson, and LanguageRecord keeps the whole object as JSON.
 */
package unnamed;

/**
 * A language as the server lists it: its id in subtype form (e.g. "EN_US", "FR"), default layout,
 * keyboard mode and package.
 */
public class LanguageInfo {
    /**
     * Only id and pkg have getters here; the other fields still go into the JSON that
     * LanguageRecord.setInfo stores, so they survive a save and reload.
     */
    private int version;
    private String id;
    private String layout;
    private int mode;
    private int flags;
    private LanguagePackage pkg;

    public LanguageInfo(int version, String id, String layout, int mode, int flags, LanguagePackage pkg) {
        this.version = version;
        this.id = id;
        this.layout = layout;
        this.mode = mode;
        this.flags = flags;
        this.pkg = pkg;
    }

    public String getId() {
        return id;
    }

    public LanguagePackage getPackage() {
        return pkg;
    }
}
