/*
 * Model of one catalog category: an id and a display name.
 */
package unnamed;

/**
 * A category of the dictionary catalog; its id is numeric text.
 */
public class DictionaryCategory {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
