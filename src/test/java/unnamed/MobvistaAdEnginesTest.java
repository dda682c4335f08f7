/*
 * Drives MobvistaNativeAdEngine and MobvistaRewardAdEngine against the StubServer, with an
 * AdTestSupport.Recorder that logs each callback as a string. Every test resets AdTestSupport,
 * starts the server on the app's server_url and calls AdTestSupport.idle to run queued work before
 * reading the recorder. The reward tests follow the order the engine needs. The first request
 * starts MobvistaRewardManager's init and fails because the SDK is not yet set up. A later request
 * or isAdReady loads the ad, and showAd then reports show and close. Reported events are also
 * checked in the server's log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AdTestSupport.idle;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gl.nd.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

/**
 * Mintegral native and reward engines with MobvistaRewardManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MobvistaAdEnginesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One recorder serves as load listener, renderer holder and show callback, so a whole flow
     * lands in one ordered event list.
     */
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

    private MobvistaRewardAdEngine rewardEngine() {
        // The first unit id configured for the reward platform.
        String unitId = AdConfigManager.getAdConfig().getUnitIds(AdPlatform.MOBVISTA_REWARD).get(0);
        return new MobvistaRewardAdEngine(context, new AdConfig.AdEngineConfig(unitId), recorder, recorder);
    }

    @Test
    public void nativeAdLoadsRendersAndHandsOnClicks() {
        String unitId = AdConfigManager.getAdConfig().getUnitIds(AdPlatform.MOBVISTA_NATIVE).get(0);
        // The load result reaches the recorder only once idle runs the queued work.
        new MobvistaNativeAdEngine(context, new AdConfig.AdEngineConfig(unitId)).loadAd(new AdSlotRequest(), null, recorder);
        idle();
        // The recorder keeps the renderer of the loaded ad; rendering into ad_native fills title,
        // description, call to action and one child of the image container.
        View view = recorder.renderer.createView(new FrameLayout(context), new AdTemplate(R.layout.ad_native));

        assertEquals("Ad of unit 21310", ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Native campaign for unit 21310, 1 asked", ((TextView) view.findViewById(R.id.ad_desc)).getText().toString());
        assertEquals("Check", ((TextView) view.findViewById(R.id.ad_cta)).getText().toString());
        assertEquals(1, ((FrameLayout) view.findViewById(R.id.ad_image_container)).getChildCount());
        // Clicking the call-to-action view is reported as adClicked after adLoaded.
        view.findViewById(R.id.ad_cta).performClick();
        assertEquals(Arrays.asList("adLoaded", "adClicked"), recorder.events);
    }

    @Test
    public void nativeLoadErrorReachesListener() {
        // An empty unit id makes the load fail; the error names the platform, a code and the SDK's
        // reason.
        new MobvistaNativeAdEngine(context, new AdConfig.AdEngineConfig("")).loadAd(new AdSlotRequest(), null, recorder);
        idle();
        assertEquals(Arrays.asList("adError MobvistaNative UNSPECIFIED_ERROR: EXCEPTION_UNIT_ID_EMPTY"), recorder.events);
    }

    @Test
    public void rewardAdLoadsShowsAndHandsOnTheReward() throws Exception {
        MobvistaRewardAdEngine engine = rewardEngine();
        // The first request returns false, fails with dsp not init and starts the manager's init,
        // which the next line checks is already done.
        assertFalse(engine.requestAd("bonus", 1));
        assertTrue(MobvistaRewardManager.getInstance().isInitialized());
        // With the SDK set up, the second request loads the ad once idle runs.
        assertFalse(engine.requestAd("bonus", 2));
        idle();
        assertTrue(engine.isAdReady("bonus"));
        engine.showAd("bonus");
        idle();

        assertEquals(Arrays.asList("loadFailed bonus dsp not init", "loaded bonus", "show bonus", "closed bonus true"), recorder.events);
        // The shown ad is used up, so the scene is no longer ready.
        assertFalse(engine.isAdReady("bonus"));
        // The success report carries the scene and the number passed to the second request.
        assertTrue(AdTestSupport.received(server, "AD_SUCCESS\",\"value\":\"bonus,2,MobvistaReward,21311"));
    }

    @Test
    public void rewardLoadFailureReachesTheLoadCallback() {
        // Initialising first makes the failure come from the empty unit id instead of from an SDK
        // that is not set up.
        MobvistaRewardManager.getInstance().init();
        MobvistaRewardAdEngine engine = new MobvistaRewardAdEngine(context, new AdConfig.AdEngineConfig(""), recorder, recorder);
        assertFalse(engine.requestAd("bonus", 4));
        idle();
        assertEquals(Arrays.asList("loadFailed bonus EXCEPTION_UNIT_ID_EMPTY"), recorder.events);
    }

    @Test
    public void requestAdAnswersAtOnceWhenTheAdIsReady() {
        MobvistaRewardAdEngine engine = rewardEngine();
        MobvistaRewardManager.getInstance().init();
        // isAdReady starts a load; after idle an ad is waiting, and the recorder is cleared so
        // only the next events count.
        engine.isAdReady("bonus");
        idle();
        recorder.events.clear();

        // With an ad already loaded, requestAd returns true and reports loaded for the new scene
        // without waiting for idle.
        assertTrue(engine.requestAd("level", 3));
        assertEquals(Arrays.asList("loaded level"), recorder.events);
    }

    @Test
    public void sharedUnitHandsShowEventsToTheEngineThatShows() {
        MobvistaRewardAdEngine loader = rewardEngine();
        AdTestSupport.Recorder chest = new AdTestSupport.Recorder();
        // Both engines share one engine config, so shower can show what loader loaded, while show
        // events reach only shower's recorder.
        MobvistaRewardAdEngine shower = new MobvistaRewardAdEngine(context, loader.getEngineConfig(), chest, chest);
        MobvistaRewardManager.getInstance().init();
        loader.isAdReady("spin_wheel");
        idle();
        shower.showAd("chest");
        idle();

        assertEquals(Arrays.asList("show chest", "closed chest true"), chest.events);
        assertEquals(Arrays.asList("loaded spin_wheel"), recorder.events);
    }

    @Test
    public void readAppKeyNeedsConfigAndKey() throws Exception {
        // With no SDK context, init leaves the manager not initialised.
        SdkContextHolder.setContext(null);
        MobvistaRewardManager.getInstance().init();
        assertFalse(MobvistaRewardManager.getInstance().isInitialized());

        // The reward entry has no appId, so readAppKey fails and reports no_app_key to the server.
        AdTestSupport.useConfig("{\"dspInfoList\":[{\"name\":\"MobvistaNative\",\"appId\":\"1\"},{\"name\":\"MobvistaReward\"}]}");
        assertFalse(MobvistaRewardManager.getInstance().readAppKey());
        assertTrue(AdTestSupport.received(server, "MobvistaReward,no_app_key"));
    }
}
