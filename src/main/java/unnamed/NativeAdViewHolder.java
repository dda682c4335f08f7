/*
 * Inflates the layout of an ad template and keeps its icon, image, title, description and
 * call-to-action views for the code that fills the ad in. Call inflate first; until then, and
 * always when there is no template, every getter returns null.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.nd.R;

/**
 * Inflates a native ad's template and holds the views it has (a getter gives null for a view the
 * layout lacks).
 */
public class NativeAdViewHolder {
    private final Context context;
    private final AdTemplate template;
    private ImageView iconView;
    private FrameLayout imageContainer;
    private TextView titleView;
    private TextView descView;
    private TextView ctaView;

    public NativeAdViewHolder(Context context, AdTemplate template) {
        this.context = context;
        this.template = template;
    }

    /**
     * The template's layout, inflated for the container but not added to it; null without a
     * template.
     */
    public View inflate(ViewGroup container) {
        if (template == null) {
            return null;
        }
        // attachToRoot false lets the container's layout parameters apply to the root while the
        // caller decides when to add the view.
        View root = LayoutInflater.from(context).inflate(template.getLayoutId(), container, false);
        // Each inflate looks the views up again, so the getters refer to the most recently
        // inflated root.
        iconView = root.findViewById(R.id.ad_icon);
        imageContainer = root.findViewById(R.id.ad_image_container);
        titleView = root.findViewById(R.id.ad_title);
        descView = root.findViewById(R.id.ad_desc);
        ctaView = root.findViewById(R.id.ad_cta);
        return root;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public FrameLayout getImageContainer() {
        return imageContainer;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescView() {
        return descView;
    }

    public TextView getCtaView() {
        return ctaView;
    }
}
