/*
 * Describes one request for the language list and builds its path, adding the query only when
 * there is one.
 */
package unnamed;

/**
 * Request for the server's language list: the server path, and an optional query string.
 */
public class LanguageListRequest {
    private final String path;
    private final String query;

    public LanguageListRequest(String path, String query) {
        this.path = path;
        this.query = query;
    }

    String getPath() {
        // With path "languages" and query "v=2" this gives "languages?v=2"; a null query gives the
        // bare path, while an empty query still adds the "?".
        return query == null ? path : path + "?" + query;
    }
}
