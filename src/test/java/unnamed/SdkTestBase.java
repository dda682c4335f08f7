/*
 * Gives each SDK test a fresh start, as a new process would have: before a test it clears the
 * SDK's static singletons, binds an advertising-id binder through Robolectric and sets the input
 * JSON sid to 7; after it, it drains queued work and stops the input cache and any started server.
 * await polls a condition while idling the main looper, so callbacks posted there can run; drain,
 * query and feed wait through it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.duapps.ad.input.DuInputData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdIdService;
import standin.StubServer;

/**
 * Shared setup of the SDK tests: fresh SDK singletons, the advertising-id stand-in, a sid, waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Keyword JSON: each list entry maps one key to comma-separated colon pairs, two under fac.
     */
    static final String KEYWORDS = "{\"datas\":{\"list\":[{\"fac\":\"com.facebook.katana:Facebook,com.facebook.lite:Lite\"},"
            + "{\"wha\":\"com.whatsapp:WhatsApp\"}]}}";
    Application app;
    /**
     * JUnit makes one instance per test, so each test gets its own id.
     */
    AdIdService adIdService = new AdIdService();
    StubServer server;

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before any getInstance so no singleton holds the previous test's app; each class
        // needs a static field named instance.
        reset(InputReporter.class, InputDataCache.class, AdCache.class, AdCacheManager.class, UrlExchanger.class,
                ConfigLoader.class, EventReporter.class, TaskExecutor.class);
        register(app, adIdService);
        PrefsStore.setInputJsonSid(app, 7);
    }

    @After
    public void stopSdk() throws Exception {
        drain();
        InputDataCache.getInstance(app).stop();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Drops the static instances, as a new process would.
     */
    static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            // A field missing from the class itself throws NoSuchFieldException and fails setup.
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Registers the advertising-id stand-in for the service's intent.
     */
    static void register(Application app, AdIdService service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdIdService"), service);
    }

    void startServer() throws Exception {
        server = StubServer.start(app.getString(com.rendalia.ime.latin.R.string.server_url));
    }

    /**
     * Idles the main looper until the condition holds (at most 10 s).
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // Checks first, so a true condition returns without idling; each further pass checks the
        // deadline, idles the main looper and sleeps 5 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for what is queued so far on the SDK worker and the background tasks.
     */
    static void drain() throws Exception {
        final AtomicBoolean worker = new AtomicBoolean();
        // Set only when the worker gets to this task.
        TaskExecutor.getInstance().execute(() -> worker.set(true));
        final BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
        task.execute();
        await(() -> worker.get() && task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * What the listener of InputReporter.queryInput gets.
     */
    List<DuInputData> query(String keyword) throws Exception {
        // Only the first list delivered is returned; none within 10 s fails the test.
        final List<List<DuInputData>> got = new ArrayList<>();
        InputReporter.getInstance(app).queryInput(keyword, got::add);
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Gives InputDataCache the keyword JSON with a query of "fac"; returns the matches.
     */
    List<DuInputData> feed(String json) throws Exception {
        final List<List<DuInputData>> got = new ArrayList<>();
        InputDataCache.getInstance(app).queryInput("fac", json, got::add);
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so pieces minus one counts matches: "a,b," with
        // "," gives a, b, empty, so 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static String fields(DuInputData d) {
        // A null value shows as the text null.
        return d.getInput() + "," + d.getPkg() + "," + d.getTitle() + "," + d.getTime();
    }
}
