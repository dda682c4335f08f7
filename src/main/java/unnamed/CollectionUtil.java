/*
 * Small generic helpers that treat a null collection as empty and look elements up by a derived
 * key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe collection helpers.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * The key an element is looked up by.
     */
    public interface KeyFunction<T, K> {
        K key(T t);
    }

    /**
     * The size, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * A copy, null for null.
     */
    public static <T> List<T> copyOf(Collection<? extends T> collection) {
        // Shallow copy: the new list holds the same element objects.
        return collection == null ? null : new ArrayList<T>(collection);
    }

    /**
     * The first element whose key equals key (strings ignoring case), or null.
     */
    public static <T, K> T find(Collection<T> list, K key, KeyFunction<T, K> fn) {
        if (list != null) {
            for (T t : list) {
                K k = fn.key(t);
                // String keys match ignoring case and other keys by equals; a null key on either
                // side never matches. E.g. key "EN" finds the element whose key is "en".
                if (k instanceof String && key instanceof String ? ((String) k).equalsIgnoreCase((String) key) : k != null && k.equals(key)) {
                    return t;
                }
            }
        }
        return null;
    }
}
