/*
 * Immutable holder of the layout resource id a native ad is inflated from.
 */
package unnamed;

/**
 * The layout a native ad is shown in.
 */
public class AdTemplate {
    private final int layoutId;

    public AdTemplate(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
