/*
 * Drives MopubRewardAdEngine through MopubRewardManager, which relays SDK callbacks to the engine
 * and keeps pendingShow and rewardEarned between load, show and close. Each test resets
 * AdTestSupport, starts the server, and idles the main looper after each call that queues work.
 * initedEngine sets up the manager before building the engine, so requests load at once instead of
 * failing first. The last test checks that a bare MopubNativeAdData returns only empty or fixed
 * values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AdTestSupport.idle;

import android.content.Context;
import android.os.Looper;

import com.gl.nd.R;
import com.mopub.nativeads.NativeAd;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

/**
 * MoPub reward engine with MopubRewardManager's relays, and MoPub native data.
 */
@RunWith(RobolectricTestRunner.class)
public class MopubAdEnginesTest {
    /**
     * A fixed non-empty unit id for tests that only need a load to proceed.
     */
    private static final String UNIT = "5e1c0a7d9b2f4c3e8a6d1f0b2c4e6a8d";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        server = StubServer.start(context.getString(R.string.server_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Init and idle come first, so requests skip the dsp not init failure.
     */
    private MopubRewardAdEngine initedEngine(String unitId, AdEngineCallbacks.AdEngineShowCallback showCallback) {
        MopubRewardManager.getInstance().init();
        idle();
        return new MopubRewardAdEngine(context, new AdConfig.AdEngineConfig(unitId), recorder, showCallback);
    }

    @Test
    public void preloadedRewardAdShowsAndHandsOnTheReward() {
        String unitId = AdConfigManager.getAdConfig().getUnitIds(AdPlatform.MOPUB_REWARD).get(0);
        MopubRewardAdEngine engine = new MopubRewardAdEngine(context, new AdConfig.AdEngineConfig(unitId), recorder, recorder);
        // Returns false and fails with dsp not init while starting the manager's init.
        assertFalse(engine.requestAd("bonus", 1));
        idle();
        // Delayed main-looper tasks due within three seconds run, after which the second request
        // finds the ad ready and returns true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(engine.requestAd("bonus", 2));
        engine.showAd("bonus");
        idle();

        assertEquals(Arrays.asList("loadFailed bonus dsp not init", "loaded bonus", "show bonus", "closed bonus true"), recorder.events);
        // A show that completed clears pendingShow.
        assertNull(MopubRewardManager.getInstance().pendingShow);
    }

    @Test
    public void isAdReadyStartsALoadThatReachesTheEngine() {
        MopubRewardAdEngine engine = initedEngine(UNIT, recorder);
        // Nothing is loaded yet, so the answer is false, but a load starts; after idle it reports
        // loaded and the next call is true.
        assertFalse(engine.isAdReady("bonus"));
        idle();
        assertEquals(Arrays.asList("loaded bonus"), recorder.events);
        assertTrue(engine.isAdReady("bonus"));
    }

    @Test
    public void loadFailureIsReported() throws Exception {
        MopubRewardAdEngine engine = initedEngine("", recorder);
        assertFalse(engine.requestAd("bonus", 4));
        idle();
        assertEquals(Arrays.asList("loadFailed bonus MISSING_AD_UNIT_ID"), recorder.events);
        // The server log holds the failure report with scene, request number, error code and
        // platform.
        assertTrue(AdTestSupport.received(server, "AD_LOAD_FAILURE\",\"value\":\"bonus,4,MISSING_AD_UNIT_ID,MopubReward,,null"));
    }

    @Test
    public void playbackErrorReachesShowCallbackAndKeepsPendingShow() {
        MopubRewardAdEngine engine = initedEngine(UNIT, recorder);
        // Showing with nothing loaded sends the error to the show callback and leaves pendingShow
        // set.
        engine.showAd("bonus");
        idle();
        assertEquals(Arrays.asList("showFailed bonus show ad error"), recorder.events);
        assertNotNull(MopubRewardManager.getInstance().pendingShow);
    }

    @Test
    public void closeWithoutShowCallbackKeepsPendingShowAndResetsReward() {
        // A null show callback: after load and show, pendingShow still holds the scene and
        // rewardEarned is false.
        MopubRewardAdEngine engine = initedEngine(UNIT, null);
        engine.isAdReady("bonus");
        idle();
        engine.showAd("bonus");
        idle();
        assertEquals("bonus", MopubRewardManager.getInstance().pendingShow.first);
        assertFalse(MopubRewardManager.getInstance().rewardEarned);
    }

    @Test
    public void readAppKeyNeedsConfigAndKey() throws Exception {
        SdkContextHolder.setContext(null);
        // Without an SDK context readAppKey fails.
        assertFalse(MopubRewardManager.getInstance().readAppKey());

        // A config with no MopubReward entry keeps init from completing.
        AdTestSupport.useConfig("{\"dspInfoList\":[{\"name\":\"MobvistaReward\",\"appId\":\"1\"}]}");
        MopubRewardManager.getInstance().init();
        idle();
        assertFalse(MopubRewardManager.getInstance().isInitialized());
    }

    @Test
    public void nativeDataGettersStayEmptyBehindTheVersionGate() {
        MopubNativeAdData data = new MopubNativeAdData(new NativeAd());
        // A bare NativeAd yields the platform name and SDK version, null for the video URL, and
        // empty strings for every other getter.
        assertEquals(Arrays.asList("mopub", "", "", "", "", "", "", null, "", "5.2.0"), Arrays.asList(data.getPlatformName(),
                data.getTitle(), data.getSubtitle(), data.getCallToAction(), data.getCoverUrl(), data.getIconUrl(),
                data.getStoreUrl(), data.getVideoUrl(), data.getImpressionTrackers(), data.getSdkVersion()));
    }
}
