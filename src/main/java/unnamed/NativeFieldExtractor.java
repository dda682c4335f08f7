/*
 * Interface that turns a platform's native ad object into named string fields, so the rest of the
 * code does not depend on that platform's classes.
 */
package unnamed;

import java.util.HashMap;

/**
 * Reads a platform's native ad object into a map of named fields, or null.
 */
public interface NativeFieldExtractor {
    HashMap<String, String> extractFields(Object ad);
}
