/*
 * Gives every language test a StubServer at the app's server_url and helpers that make the app's
 * asynchronous work observable. Tests call settle to drain the app scheduler and the Robolectric
 * main looper, and broadcasts to start capturing intents before an action. They use load or
 * Download to drive a language download through DownloadManager and block until its listener
 * fires. load settles first so earlier queued work is done before the download starts.
 * Download.await settles after completion so work queued by the success or failure path has run
 * before any assertion.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** Test base: the server stand-in around each test; waiting for the app's threads, broadcasts, downloads. */
@RunWith(RobolectricTestRunner.class)
public abstract class Keyboard {
    /**
     * Started before each test and stopped after it; subclasses read its dataDir to change what is
     * served.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server listens on the URL the app itself reads from resources, so the app's requests
        // reach it without further setup.
        server = StubServer.start(MainApp.getAppContext().getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static LanguageManager lm() {
        return LanguageManager.getInstance();
    }

    /** The records' ids, "*" marking the downloaded ones. */
    static String ids(List<LanguageRecord> records) {
        StringBuilder s = new StringBuilder();
        // Each id is followed by a space, or by "* " when downloaded, and trim drops the last
        // space; downloaded FR then DE gives "FR* DE".
        for (LanguageRecord r : records) s.append(r.getId()).append(r.isDownloaded() ? "* " : " ");
        return s.toString().trim();
    }

    /** Runs the scheduler and the main looper until neither has work left. */
    public static void settle() throws InterruptedException {
        do {
            // A fresh latch each round opens only once the scheduler runs the zero-delay task, so
            // the wait ends after the scheduler has reached it.
            CountDownLatch latch = new CountDownLatch(1);
            MainApp.getInstance().getScheduler().schedule(latch::countDown, 0);
            // A scheduler that never gets to the task within 30 seconds fails the test instead of
            // hanging it.
            if (!latch.await(30, TimeUnit.SECONDS)) throw new AssertionError("scheduler busy");
        } while (idleMain());
    }

    private static boolean idleMain() {
        // Busy is read before idling, so settle loops again only when this call ran main-looper
        // messages, which may have queued new scheduler work.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        return busy;
    }

    /** The app's broadcasts of these actions, from now on. */
    public static List<Intent> broadcasts(String... actions) {
        final List<Intent> got = new CopyOnWriteArrayList<>();
        // The receiver is never unregistered, so it keeps collecting until the test ends; only
        // intents sent after this call are caught.
        AppInstallUtil.registerReceiver(MainApp.getAppContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, AppInstallUtil.createIntentFilter(null, actions));
        return got;
    }

    /** A download listener to wait for; cancels the task at its start when asked. */
    public static class Download implements DownloadManager.Listener {
        /**
         * Opened by both onSuccess and onFailed, so await returns on either outcome.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final boolean cancel;
        /**
         * The failure's error code; stays null after a success.
         */
        String error;

        public Download(boolean cancel) {
            this.cancel = cancel;
        }

        public void onStart(DownloadManager.Task task) {
            // Cancelling as soon as the task starts lets a test reach the cancelled-failure path
            // on demand.
            if (cancel) DownloadManager.getInstance().cancel(task.key);
        }

        public void onProgress(DownloadManager.Task task, long downloaded) {
        }

        public boolean onPostProcess(DownloadManager.Task task) {
            return true;
        }

        public void onSuccess(DownloadManager.Task task) {
            done.countDown();
        }

        public void onFailed(DownloadManager.Task task, boolean cancelled, String errorCode) {
            error = errorCode;
            done.countDown();
        }

        /** Waits for the end, then for what it started. */
        public Download await() throws InterruptedException {
            // Thirty seconds without success or failure fails the test; settling afterwards runs
            // what the listener's end started.
            if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("download hangs");
            settle();
            return this;
        }
    }

    /** After the start, downloads the language through the manager and waits for it. */
    public static Download load(String id) throws InterruptedException {
        // loadLanguage returns false for an id it does not accept, which fails the test at once
        // instead of waiting out the latch.
        settle();
        Download d = new Download(false);
        if (!lm().loadLanguage(id, d)) throw new AssertionError("unknown " + id);
        return d.await();
    }
}
