/*
 * Interface that gets the parsed keyword map in one call once loading is done.
 */
package unnamed;

import java.util.Map;

/**
 * Receives the parsed keyword map.
 */
public interface MapCallback {

    void onMapLoaded(Map<String, String> map);
}
