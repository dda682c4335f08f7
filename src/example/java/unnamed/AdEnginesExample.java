/*
 * Starts a stub server at the app's configured server URL, prints each ad platform's app id and
 * unit list from AdConfigManager, then drives three engines in turn. The native engine loads and
 * hands its renderer to a Printer, which builds a view from the ad_native layout. Each reward
 * engine goes through rewardFlow, and then a second engine asks for a unit the config lacks. Every
 * engine callback lands in a Printer. Main-looper work only runs when idle() or idleFor is called,
 * so each engine call is followed by one. The server is stopped in finally, even when a step
 * throws.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gl.nd.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

/**
 * Plays the ad orchestrator: builds the engines from the shipped ad config, renders a native ad,
 * and requests, checks and shows Mobvista and MoPub reward ads. Run with
 * ./build.sh -q test -Dtest=AdEnginesExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdEnginesExample {
    /**
     * Robolectric's application, used to read the server URL, build the engines and inflate the
     * native ad views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Prints every callback an engine gives, prefixed with the engine's name. */
    static class Printer implements AdEngineCallbacks.AdEngineLoadCallback, AdEngineCallbacks.AdEngineShowCallback,
            NativeAdEngineListener {
        final String name;
        /**
         * Stays null until onAdLoaded runs, so run() reads it only after idle(); a native load
         * that reports through onAdError instead leaves it null, and the createView call then
         * throws NullPointerException.
         */
        AdViewRenderer renderer;

        Printer(String name) {
            this.name = name;
        }

        void say(String text) {
            System.out.println("  [" + name + "] " + text);
        }

        public void onLoadSuccess(String slotId) { say("onLoadSuccess " + slotId); }
        public void onLoadFailed(String slotId, String reason) { say("onLoadFailed " + slotId + ": " + reason); }
        public void onShow(String slotId) { say("onShow " + slotId); }
        public void onShowFailed(String slotId, String reason) { say("onShowFailed " + slotId + ": " + reason); }
        public void onClosed(String slotId, boolean rewarded) { say("onClosed " + slotId + " rewarded=" + rewarded); }
        public void onAdLoaded(AdViewRenderer adRenderer) { renderer = adRenderer; say("onAdLoaded"); }
        public void onAdError(AdError error) { say("onAdError " + error); }
        public void onAdClicked() { say("onAdClicked"); }
    }

    /**
     * Runs only tasks already due on the main looper; delayed tasks wait for idleFor, which
     * advances the looper's clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first unit id listed for the platform; get(0) throws IndexOutOfBoundsException when the
     * config lists no unit for it.
     */
    private String unit(AdPlatform platform) {
        return AdConfigManager.getAdConfig().getUnitIds(platform).get(0);
    }

    /** Requests a reward ad twice if the first request starts the SDK, then shows it. */
    private void rewardFlow(RewardAdEngine engine, String slotId) {
        // The first request's result is printed; the idle and three seconds of looper time that
        // follow let the work it posted, including delayed tasks, run before the second request is
        // made.
        System.out.println("  requestAd -> " + engine.requestAd(slotId, 1));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("  requestAd again -> " + engine.requestAd(slotId, 2));
        idle();
        // Read only after the second request's posted work has run, so it reflects both requests.
        System.out.println("  isAdReady -> " + engine.isAdReady(slotId));
        // Show callbacks go to the second Printer; the idle that follows delivers any that were
        // posted to the main looper.
        engine.showAd(slotId);
        idle();
    }

    @Test
    public void run() throws Exception {
        // Started before any engine is made, so their requests find it listening.
        StubServer server = StubServer.start(context.getString(R.string.server_url));
        try {
            for (AdPlatform platform : AdPlatform.values()) {
                System.out.println("config " + platform + ": app id " + AdConfigManager.getAdConfig().getDspInfo(platform.toString()).getAppId()
                        + ", units " + AdConfigManager.getAdConfig().getUnitIds(platform));
            }

            System.out.println("Mobvista native ad:");
            Printer nativePrinter = new Printer("native");
            // The native engine takes the first MOBVISTA_NATIVE unit; its load and click callbacks
            // all go to nativePrinter.
            new MobvistaNativeAdEngine(context, new AdConfig.AdEngineConfig(unit(AdPlatform.MOBVISTA_NATIVE)))
                    .loadAd(new AdSlotRequest(), null, nativePrinter);
            idle();
            FrameLayout container = new FrameLayout(context);
            // The view is added to the container afterwards, so findViewById on the container
            // reaches ad_title, ad_desc and ad_cta; a missing id gives NullPointerException and a
            // non-TextView gives ClassCastException in the loop.
            View adView = nativePrinter.renderer.createView(container, new AdTemplate(R.layout.ad_native));
            container.addView(adView);
            for (int id : new int[] {R.id.ad_title, R.id.ad_desc, R.id.ad_cta}) {
                System.out.println("  shows \"" + ((TextView) container.findViewById(id)).getText() + "\"");
            }
            // The click goes through whatever listener the renderer set on the call-to-action
            // view; any onAdClicked shows up under the "native" prefix.
            container.findViewById(R.id.ad_cta).performClick();

            System.out.println("Mobvista reward ad:");
            // Load and show callbacks use two Printers with the same name, so all of this engine's
            // lines carry one prefix.
            rewardFlow(new MobvistaRewardAdEngine(context, new AdConfig.AdEngineConfig(unit(AdPlatform.MOBVISTA_REWARD)),
                    new Printer("mobvista"), new Printer("mobvista")), "bonus_coins");

            System.out.println("MoPub reward ad:");
            rewardFlow(new MopubRewardAdEngine(context, new AdConfig.AdEngineConfig(unit(AdPlatform.MOPUB_REWARD)),
                    new Printer("mopub"), new Printer("mopub")), "extra_life");

            String lacking = "0000aaaa1111bbbb2222cccc3333dddd";
            System.out.println("MoPub reward ad, unit the config lacks (" + lacking + ", not preloaded):");
            MopubRewardAdEngine engine = new MopubRewardAdEngine(context, new AdConfig.AdEngineConfig(lacking),
                    new Printer("mopub-other"), new Printer("mopub-other"));
            // A single request with no second call and no added looper time, so isAdReady shows
            // the state right after one request for a unit the config does not list.
            System.out.println("  requestAd -> " + engine.requestAd("daily", 1));
            idle();
            System.out.println("  isAdReady -> " + engine.isAdReady("daily"));

            // Polls at most 50 times, 100 ms apart (about 5 seconds), until the server log
            // mentions "daily", because events reach the server from another thread; after the
            // limit it prints whatever arrived.
            for (int i = 0; i < 50 && !server.received().contains("daily"); i++) {
                Thread.sleep(100);
            }
            System.out.println("events the server received:");
            // The multiline "^" pattern matches at the start of every line, indenting each by two
            // spaces.
            System.out.print(server.received().replaceAll("(?m)^", "  "));
        } finally {
            server.stop();
        }
    }
}
