/*
 * Checks UrlExchanger's rewriting of URLs under Base64 JSON rule lists (a regex, then @-separated
 * key=value parts with id placeholders), and that the advertising id comes from the bound binder
 * only off the main thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.provider.Settings;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * URL rewriting with device identifiers, and the advertising id.
 */
public class UrlAdIdTest extends SdkTestBase {

    @Test
    public void advertisingIdComesFromServiceOffMainThreadOnly() throws Exception {
        // Fetched on its own thread; await keeps idling the main looper while it waits.
        FutureTask<String> id = new FutureTask<>(() -> AdvertisingIdHelper.getAdvertisingId(app));
        new Thread(id).start();
        await(id::isDone);
        assertEquals(adIdService.adId(), id.get());
        // The test itself runs on the main looper's thread, where this fetch must throw.
        assertThrows(IllegalStateException.class, () -> AdIdFetcher.fetchAdIdInfo(app));
    }

    @Test
    public void firstMatchingRuleRewritesReplacesAndDeletesKeys() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        UrlExchanger exchanger = UrlExchanger.getInstance(app);
        // Lets the exchanger's queued work finish so gaid has the service's id, unlike the blocked
        // worker below, which leaves it empty.
        drain();
        String rules = Base64.getEncoder().encodeToString(("[\"^http://other/.*@x=2\","
                + "\"^https://ad\\\\.example\\\\.com/.*@gaid={gaid}@aid={aid}@ref={null}@x=1\"]").getBytes("UTF-8"));
        // The first rule does not match; the second replaces gaid g0 and aid a0, deletes ref and
        // appends x=1.
        assertEquals("https://ad.example.com/c?gaid=" + adIdService.adId() + "&aid=a1b2&x=1",
                exchanger.exchangeUrl("https://ad.example.com/c?gaid=g0&aid=a0&ref=r", rules));
        assertEquals("https://none/?q=1", exchanger.exchangeUrl("https://none/?q=1", rules));
    }

    @Test
    public void keysAreAddedAndDeletedRightAfterTheQueryMark() throws Exception {
        UrlExchanger exchanger = UrlExchanger.getInstance(app);
        String rules = Base64.getEncoder().encodeToString("[\"^http://h/.*@ref={null}@x=1\"]".getBytes("UTF-8"));
        assertEquals("http://h/p?x=1", exchanger.exchangeUrl("http://h/p", rules));
        // ref=r is removed with its ampersand and x=1 goes after q=2.
        assertEquals("http://h/p?q=2&x=1", exchanger.exchangeUrl("http://h/p?ref=r&q=2", rules));
    }

    @Test
    public void ruleAppliedBeforeTheAdIdIsKnownLeavesItsValueEmpty() throws Exception {
        // Keeps the SDK worker busy until the latch opens, so work queued behind it cannot supply
        // the id.
        CountDownLatch busy = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        String rules = Base64.getEncoder().encodeToString("[\"^.*@gaid={gaid}\"]".getBytes("UTF-8"));
        try {
            assertEquals("http://h/p?q=1&gaid=", UrlExchanger.getInstance(app).exchangeUrl("http://h/p?q=1", rules));
        } finally {
            // Frees the worker so drain in stopSdk does not time out.
            busy.countDown();
        }
    }

    @Test
    public void storedRulesFillHashedPlaceholders() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        UrlExchanger exchanger = UrlExchanger.getInstance(app);
        drain();
        // Rules come from PrefsStore here, in URL-safe Base64, since exchangeUrl gets null.
        PrefsStore.setExg(app, Base64.getUrlEncoder().encodeToString(
                "[\"^.*@g5={gaid_md5}@g1={gaid_sha1}@a5={aid_md5}@a1={aid_sha1}\"]".getBytes("UTF-8")));
        String id = adIdService.adId();
        assertEquals("http://h/p?q=1&g5=" + HashUtils.md5(id) + "&g1=" + HashUtils.sha1(id) + "&a5=" + HashUtils.md5("a1b2")
                + "&a1=" + HashUtils.sha1("a1b2"), exchanger.exchangeUrl("http://h/p?q=1", null));
    }
}
