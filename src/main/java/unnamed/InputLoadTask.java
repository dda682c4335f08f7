/*
 * Runs as a one-shot load: doInBackground joins the stored pages and keeps the text in the shared
 * jsonData field, and onPostExecute passes it to queryInput only when non-empty. A store that is
 * missing or too small ends the lookup without any call to the listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Rebuilds the pages written by saveInputMap (json0 up to the stored page count minus one) into
 * the shape parseInputJson expects. It then passes the result to queryInput.
 */
public final class InputLoadTask extends BackgroundTask<Void, Void, String> {
    final InputDataCache cache;
    final String input;
    final InputDataListener listener;

    public InputLoadTask(InputDataCache cache, String input, InputDataListener listener) {
        this.cache = cache;
        this.input = input;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(String json) {
        if (!TextUtils.isEmpty(json)) {
            this.cache.queryInput(this.input, json, this.listener);
        }
    }

    @Override
    protected final void onCancelled() {
        LogUtil.logError("DX-Toolbox", "input_onPreExecute");
    }

    @Override
    protected final String doInBackground(Void[] params) {
        Context context = this.cache.appContext;
        // A count of 0 skips the loop and gives an empty result.
        int inputJsonPage = PrefsStore.getInputJsonPage(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inputJsonPage; i++) {
            String pageData = AdCache.getInstance(context).loadEntry("json" + i).data;
            if (!TextUtils.isEmpty(pageData)) {
                sb.append(pageData);
            }
        }
        // Text of 50 characters or fewer counts as no data: a single entry such as {"a":"p:t"} is
        // 11 characters and is discarded.
        if (TextUtils.isEmpty(sb.toString()) || sb.length() <= 50) {
            this.cache.jsonData = "";
        } else {
            this.cache.jsonData = "{\"datas\":{\"list\":[" + sb.toString() + "]}}";
        }
        return this.cache.jsonData;
    }
}
