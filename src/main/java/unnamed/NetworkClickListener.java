/*
 * Makes a click handler that always records the click and then acts on it only when a network is
 * connected, otherwise showing the network error toast.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.rendalia.ime.latin.R;

/**
 * A click that is always counted (onStat) and acted on (onAction) only with a network; offline it
 * shows the network error instead.
 */
public abstract class NetworkClickListener implements View.OnClickListener {
    private final Context context;

    public NetworkClickListener(Context context) {
        this.context = context;
    }

    public abstract void onStat(View v);

    public abstract void onAction(View v);

    @Override
    public void onClick(View v) {
        // The stat is sent before the network check, so clicks made offline are counted too.
        onStat(v);
        if (NetworkUtil.isNetworkAvailable(context)) {
            onAction(v);
        } else {
            // The toast gets 1000 as its duration argument; onAction is not called when there is
            // no connection.
            ToastUtil.show(context, context.getString(R.string.lbl_empty_page_network_error), 1000);
        }
    }
}
