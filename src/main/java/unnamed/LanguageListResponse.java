/*
 * Holds the parsed language-list reply, read through RequestHelper.statusOf and getLanguages.
 */
package unnamed;

import java.util.Vector;

/**
 * The server's language list, {"status":0,"languages":[...]}.
 */
public class LanguageListResponse {
    /**
     * Stays -1 when the parsed reply has no status, so RequestHelper.statusOf cannot tell it apart
     * from a missing reply.
     */
    int status = -1;
    private Vector<LanguageInfo> languages;

    public Vector<LanguageInfo> getLanguages() {
        return languages;
    }
}
