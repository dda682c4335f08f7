package unnamed;

import java.util.List;

/**
 * UrlExchanger's state for one URL: the rule pattern that matched, the URL's query keys, the
 * identifier parameter written and whether the URL changed.
 */
final class UrlRule {
    String hostname;
    String paramName;
    String type;
    List<String> keys;
    String url;
    boolean matched;
    boolean modified;

    UrlRule(String hostname, String paramName, String type, List<String> keys, String url) {
        this.hostname = hostname;
        this.paramName = paramName;
        this.type = type;
        this.keys = keys;
        this.url = url;
    }
}
