/*
 * Builds the view for one Mintegral native campaign from a template: NativeAdViewHolder inflates
 * the layout, and each slot the holder exposes (icon, main image, title, description,
 * call-to-action) is filled from the campaign and registered with the native handler together with
 * that campaign. Slots returned as null are skipped, so a template may offer any subset of them.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gl.nd.R;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;

public class MobvistaNativeAdRenderer extends AdViewRenderer {
    private Context appContext;
    private Campaign campaign;
    private MtgNativeHandler nativeHandler;

    /**
     * The handler is the one that loaded the campaign; createView passes each filled view to its
     * registerView along with this campaign.
     */
    public MobvistaNativeAdRenderer(Context context, Campaign campaign, MtgNativeHandler mtgNativeHandler) {
        appContext = context;
        this.campaign = campaign;
        this.nativeHandler = mtgNativeHandler;
    }

    @Override
    public View createView(ViewGroup container, AdTemplate template) {


        NativeAdViewHolder viewHolder = new NativeAdViewHolder(appContext, template);
        View adView = viewHolder.inflate(container);
        // A null inflation result goes straight back to the caller, and no view is filled or
        // registered.
        if (adView == null) {
            return null;
        }

        // load icon
        if (viewHolder.getIconView() != null) {
            ImageLoader.load(
                    appContext,
                    campaign.getIconUrl(),
                    viewHolder.getIconView());
            nativeHandler.registerView(viewHolder.getIconView(), campaign);
        }


        if (viewHolder.getImageContainer() != null) {
            // The main image gets a new ImageView that fills the container with centre-crop
            // scaling; the container itself, not the ImageView, is what gets registered.
            ImageView imageView = new ImageView(appContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            viewHolder.getImageContainer().addView(imageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.load(
                    appContext,
                    campaign.getImageUrl(),
                    imageView);
            nativeHandler.registerView(viewHolder.getImageContainer(), campaign);
        }


        // Title and description come from the campaign's app name and app description.
        if (viewHolder.getTitleView() != null) {
            viewHolder.getTitleView().setText(campaign.getAppName());
            nativeHandler.registerView(viewHolder.getTitleView(), campaign);
        }

        if (viewHolder.getDescView() != null) {
            viewHolder.getDescView().setText(campaign.getAppDesc());
            nativeHandler.registerView(viewHolder.getDescView(), campaign);
        }

        // The CTA label comes from a string resource rather than from the campaign, so every ad
        // rendered here shows the same button text.
        if (viewHolder.getCtaView() != null) {
            nativeHandler.registerView(viewHolder.getCtaView(), campaign);
            // set button text
            viewHolder.getCtaView().setText(R.string.check);
        }

        return adView;

    }


}
