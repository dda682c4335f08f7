package unnamed;

import android.view.View;

import com.rendalia.ime.MainApp;
import com.rendalia.ui.widget.EmptyLayout;

/**
 * Shows a page's EmptyLayout while the page's data is empty, and hides it once there is data. The
 * thesaurus page ("thesauru") shows the dictionary catalog.
 */
public class EmptyPageHelper {

    public static EmptyPageHelper getInstance() {
        return MainApp.getInstance().get(EmptyPageHelper.class);
    }

    /**
     * Offline the layout shows the network error. Online it shows "no data", except while a load
     * that started with the loading state has not ended yet.
     */
    public void update(String page, EmptyLayout layout) {
        DictionaryManager dictionaries = DictionaryManager.getInstance();
        if (!dictionaries.getCategories().isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        if (!NetworkUtil.isNetworkAvailable(layout.getContext())) {
            layout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else if (layout.getErrorType() != EmptyLayout.LOADING || dictionaries.reloadedAt > layout.getLoadingSince()) {
            layout.setErrorType(EmptyLayout.NO_DATA);
        }
    }
}
