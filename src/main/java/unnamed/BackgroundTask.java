package unnamed;

import android.os.AsyncTask;

/**
 * The SDK's background task: work in doInBackground off the main thread, results on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
