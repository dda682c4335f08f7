package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.duapps.ad.input.DuInputData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

/**
 * InputReporter's queries, clicks, submits, timed report, clear and stop, and the query rules
 * they rest on.
 */
public class InputReporterTest extends SdkTestBase {

    @Test
    public void queryMatchesStoredKeywordsOrGivesNull() throws Exception {
        PrefsStore.setInputToTtsin(app, 1);
        InputReporter.getInstance(app);
        feed(KEYWORDS);
        InputDataCache.getInstance(app).stop();
        List<DuInputData> hits = query("Fac");
        assertEquals("Fac,com.facebook.katana,Facebook", fields(hits.get(0)).replaceAll(",\\d+$", ""));
        assertEquals("com.facebook.lite", hits.get(1).getPkg());
        assertNull(query("zz"));
        assertNull(query(""));
        assertNotNull(InputDataCache.getInstance(app).scheduler);
    }

    @Test
    public void longInputKeepsLastMatchesAndLongMissIsNotReported() throws Exception {
        startServer();
        PrefsStore.setInputToTtsin(app, 1);
        feed(KEYWORDS);
        query("wha");
        List<DuInputData> kept = query("whatsapp");
        assertEquals("whatsapp", kept.get(0).getInput());
        assertEquals("com.whatsapp", kept.get(0).getPkg());
        assertNull(query("xy"));
        assertNull(query("xyzw"));
        drain();
        assertEquals(1, count(server.received(), "input_empty"));
    }

    @Test
    public void missIsReportedOncePerDataVersion() throws Exception {
        startServer();
        feed(KEYWORDS);
        query("zz");
        query("zz");
        drain();
        assertEquals(1, count(server.received(), "input_empty"));
        PrefsStore.setInputJsonDataLocal(app, 2);
        query("zz");
        drain();
        assertEquals(2, count(server.received(), "input_empty"));
    }

    @Test
    public void clickOpensStoreReportsAndAsksTcpiOnlyAfterWhiteTime() throws Exception {
        startServer();
        InputReporter reporter = InputReporter.getInstance(app);
        final InputDataCache cache = InputDataCache.getInstance(app);
        DuInputData lite = feed(KEYWORDS).get(1);
        await(() -> cache.whiteTimeMap.containsKey("com.facebook.lite"));
        reporter.handleInputClick(lite);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.facebook.lite", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        drain();
        assertEquals(1, count(server.received(), "jm"));
        assertEquals(0, count(server.received(), "type=tcpi"));
        PrefsStore.setInputWhiteTime(app, 0);
        Thread.sleep(2);
        reporter.handleInputClick(lite);
        drain();
        assertEquals(1, count(server.received(), "type=tcpi, sid=7, pkgs=com.facebook.lite}"));
    }

    @Test
    public void submitReportsHashedEventForNonEmptyKey() throws Exception {
        startServer();
        InputReporter reporter = InputReporter.getInstance(app);
        reporter.reportSubmit("", "com.whatsapp");
        reporter.reportSubmit("whats", "com.whatsapp");
        drain();
        String log = server.received();
        assertEquals(1, count(log, "/report"));
        assertTrue(log.matches("(?s).*\"category\":\"input\".*jm.*end.*\"[0-9a-f]{64}.*"));
    }

    @Test
    public void timerReportsOneBatchAndClearsState() throws Exception {
        startServer();
        PrefsStore.setInputToTtsin(app, 1);
        PrefsStore.setInputReportDelay(app, 0);
        InputReporter.getInstance(app);
        final InputDataCache cache = InputDataCache.getInstance(app);
        cache.reportTime = 1;
        feed(KEYWORDS);
        query("wha");
        await(() -> server.received().contains("input_report") && cache.reportKeyPkgMap.isEmpty());
        drain();
        String log = server.received();
        assertTrue(log.contains("pkgs\\\":\\\"com.facebook.katana,com.facebook.lite,com.whatsapp"));
        assertTrue(log.contains("details\\\":\\\"Facebook,Lite,WhatsApp"));
        assertTrue(log.matches("(?s).*keys.....(fac,wha|wha,fac).*"));
        assertTrue(cache.reportInputList.isEmpty());
        assertEquals("", AdCache.getInstance(app).loadEntry("json_report_key_pkg_list").data);
    }

    @Test
    public void clearSavesStateThatInitReloads() throws Exception {
        PrefsStore.setInputToTtsin(app, 1);
        InputReporter reporter = InputReporter.getInstance(app);
        InputDataCache cache = InputDataCache.getInstance(app);
        List<DuInputData> hits = feed(KEYWORDS);
        cache.whiteTimeMap.put("com.whatsapp", String.valueOf(System.currentTimeMillis()));
        cache.whiteTimeMap.put("old.pkg", "1000");
        reporter.clear();
        drain();
        assertNull(cache.scheduler);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reset(InputDataCache.class);
        InputDataCache restarted = InputDataCache.getInstance(app);
        restarted.init();
        drain();
        assertEquals(cache.whiteTimeMap, restarted.whiteTimeMap);
        assertEquals(1, restarted.whiteTimeMap.size());
        assertEquals(fields(hits.get(1)), fields(restarted.reportKeyPkgMap.get("fac")));
        assertEquals(fields(hits.get(0)), fields(restarted.reportInputList.get(0)));
        assertEquals(2, restarted.reportInputList.size());
    }

    @Test
    public void stopCancelsLoadAndShutsTimer() throws Exception {
        PrefsStore.setInputToTtsin(app, 1);
        InputReporter reporter = InputReporter.getInstance(app);
        InputDataCache cache = InputDataCache.getInstance(app);
        feed(KEYWORDS);
        cache.stop();
        List<List<DuInputData>> got = new ArrayList<>();
        reporter.queryInput("fac", got::add);
        ScheduledExecutorService timer = cache.scheduler;
        reporter.stop();
        drain();
        assertTrue(got.isEmpty());
        assertTrue(timer.isShutdown());
        assertNull(cache.scheduler);
        assertEquals(2, query("fac").size());
    }
}
