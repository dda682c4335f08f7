/*
 * Base for renderers that turn a loaded native ad into a view using a given template.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the view of one loaded native ad; the caller adds it to the container.
 */
public abstract class AdViewRenderer {
    public abstract View createView(ViewGroup container, AdTemplate template);
}
