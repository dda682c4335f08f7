package unnamed;

/**
 * Request for the server's language list: the server path, and an optional query string.
 */
public class LanguageListRequest {
    private final String key;
    private final String query;

    public LanguageListRequest(String key, String query) {
        this.key = key;
        this.query = query;
    }

    String getPath() {
        return query == null ? key : key + "?" + query;
    }
}
