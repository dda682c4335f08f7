/*
 * A fixed table of three legacy language codes, filled once at class load and handed out only as
 * an unmodifiable view.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Other codes of language ids: Java's legacy codes (IW, IN, JI) to their current ISO codes.
 */
public final class AliasRegistry {
    private static final Map<String, String> ALIASES = new HashMap<>();

    static {
        ALIASES.put("IW", "HE");
        ALIASES.put("IN", "ID");
        ALIASES.put("JI", "YI");
    }

    private AliasRegistry() {
    }

    /**
     * Language id to its alias (read only).
     */
    public static Map<String, String> aliases() {
        // Keys are uppercase, so lookups must be too: "IW" gives "HE", while "iw" gives null.
        return Collections.unmodifiableMap(ALIASES);
    }
}
