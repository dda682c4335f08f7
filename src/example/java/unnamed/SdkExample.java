/*
 * Drives the keyword ad SDK's singletons as the app does. It starts the stub server, registers an
 * ad id service, and fixes ANDROID_ID and the SDK prefs before any singleton is made.
 * InputDataCache and InputReporter answer through callbacks on worker threads, so each step waits
 * with SdkTestBase.await, which polls a condition, or drain. Then UrlExchanger, QueryParamBuilder
 * on the TaskExecutor and AdCacheManager are tried in turn. The server log is printed last, with
 * long /ad lines shortened.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestBase.await;
import static unnamed.SdkTestBase.drain;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.duapps.ad.input.DuInputData;
import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdIdService;
import standin.StubServer;

/**
 * The keyword ad SDK as the app uses it: keyword queries, a click, a submit, the timed report,
 * clear and restart, URL rewriting, request parameters and cached items. Prints what it gets and
 * what the server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(app.getString(R.string.server_url));
        SdkTestBase.register(app, new AdIdService());
        // A fixed ANDROID_ID set before any SDK call, so every later read, buildParams included,
        // sees the same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2c0ffee01");
        PrefsStore.setInputJsonSid(app, 42);
        PrefsStore.setInputReportDelay(app, 0);
        PrefsStore.setTcppMode(app, 60);
        InputReporter reporter = InputReporter.getInstance(app);
        final InputDataCache cache = InputDataCache.getInstance(app);
        // Written straight into the cache's field after getInstance, so it applies from the first
        // query on.
        cache.reportTime = 1;

        final List<List<DuInputData>> given = new ArrayList<>();
        // The JSON maps keyword keys to comma-separated "package:title" lists; the result list is
        // delivered to given::add.
        cache.queryInput("wha", "{\"datas\":{\"list\":[{\"fac\":\"com.facebook.katana:Facebook,com.facebook.lite:Lite\"},"
                + "{\"wha\":\"com.whatsapp:WhatsApp\"},{\"tel\":\"org.telegram.messenger:Telegram\"}]}}", given::add);
        // Blocks until the callback has delivered a list, since queryInput answers on another
        // thread.
        await(() -> !given.isEmpty());
        print("InputDataCache.queryInput(wha, json)", given.get(0));
        // hits.get(1) is used for the click below, so "Fac" must return at least two items; the
        // "fac" entry above lists two packages.
        List<DuInputData> hits = query(reporter, "Fac");
        query(reporter, "xyz");
        query(reporter, "");
        // Waits for the requests the queries started to fill whiteTimeMap before its keys are
        // printed.
        await(() -> cache.whiteTimeMap.containsKey("com.facebook.lite"));
        System.out.println("whiteTimeMap after the ttsin requests: " + cache.whiteTimeMap.keySet());

        // The click runs with the white time pref at 0, and the pref is raised to 300 before the
        // submit.
        PrefsStore.setInputWhiteTime(app, 0);
        reporter.handleInputClick(hits.get(1));
        // The Intent the click started; getNextStartedActivity returns null when none was started,
        // and getDataString would then throw.
        Intent store = shadowOf(app).getNextStartedActivity();
        System.out.println("click opens " + store.getDataString() + " in " + store.getPackage());
        PrefsStore.setInputWhiteTime(app, 300);
        reporter.reportSubmit("Fac", "com.facebook.lite");
        // Waits for both the report on the server and the emptied pending-key map, so the print
        // below sees the state after the report.
        await(() -> server.received().contains("input_report") && cache.reportKeyPkgMap.isEmpty());
        System.out.println("after the timed report, pending keys: " + cache.reportKeyPkgMap.keySet());

        query(reporter, "tel");
        // Each drain lets queued SDK work finish before the next call, so clear, stop and init act
        // on settled state.
        drain();
        reporter.clear();
        drain();
        reporter.stop();
        cache.init();
        drain();
        System.out.println("after clear, stop and init (init reports what is pending at once): whiteTimeMap " + cache.whiteTimeMap.keySet()
                + ", pending keys " + cache.reportKeyPkgMap.keySet());
        query(reporter, "wha");

        UrlExchanger exchanger = UrlExchanger.getInstance(app);
        drain();
        // One pattern in a JSON array, Base64-encoded without line breaks; the four backslashes in
        // Java become one escaped dot in the regex.
        String rules = Base64.encodeToString("[\"^https://track\\\\.example/.*@gaid={gaid}@aid={aid_md5}@tmp={null}\"]"
                .getBytes("UTF-8"), Base64.NO_WRAP);
        String url = "https://track.example/c?gaid=0&aid=0&tmp=1&id=7";
        System.out.println("exchangeUrl " + url + "\n  -> " + exchanger.exchangeUrl(url, rules));

        // buildParams runs on the TaskExecutor's thread inside a FutureTask; await polls isDone,
        // so the get() below returns at once.
        FutureTask<List<NameValue>> params = new FutureTask<>(() -> QueryParamBuilder.buildParams(app, "ls1", true));
        TaskExecutor.getInstance().execute(params);
        await(params::isDone);
        StringBuilder text = new StringBuilder("buildParams:");
        for (NameValue p : params.get()) {
            text.append(' ').append(p.name).append('=').append(p.value);
        }
        System.out.println(text);
        for (String pkg : new String[] {"com.facebook.lite", "org.telegram.messenger"}) {
            for (CacheItem item : AdCacheManager.getInstance(app).getCachedItems(pkg)) {
                System.out.println("cached item " + pkg + ": type " + item.type + ", sid " + item.sid + ", url " + item.url);
            }
        }
        // Lines starting "/ad {" are shortened to "/ad {... " plus the part from "type=" on; other
        // lines are printed as received.
        System.out.println("server received:\n" + server.received().replaceAll("(?m)^/ad \\{.*(type=.*)$", "/ad {... $1"));
        cache.stop();
        server.stop();
    }

    /**
     * Returns the first list the reporter delivers for the keyword, after printing it; a null list
     * is passed on.
     */
    private static List<DuInputData> query(InputReporter reporter, String keyword) throws Exception {
        final List<List<DuInputData>> got = new ArrayList<>();
        reporter.queryInput(keyword, got::add);
        await(() -> !got.isEmpty());
        print("InputReporter.queryInput(\"" + keyword + "\")", got.get(0));
        return got.get(0);
    }

    private static void print(String call, List<DuInputData> result) {
        StringBuilder text = new StringBuilder(call + " ->");
        if (result == null) {
            text.append(" null");
        }
        // The null check in the condition stops the loop on a null result, which was already
        // printed as " null".
        for (int i = 0; result != null && i < result.size(); i++) {
            text.append(' ').append(result.get(i).getInput()).append('|').append(result.get(i).getPkg()).append('|').append(result.get(i).getTitle());
        }
        System.out.println(text);
    }
}
