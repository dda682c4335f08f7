package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.StubServer;

/**
 * Shared by the ad tests: resets the static state that outlives a test, and records callbacks.
 */
final class AdTestSupport {
    private AdTestSupport() {
    }

    /**
     * Drops the managers' instances, the cached config and the MoPub stand-in's listener and videos.
     */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {MobvistaRewardManager.class, MopubRewardManager.class, AdConfigManager.class, MoPubRewardedVideos.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    if (!Modifier.isFinal(f.getModifiers())) {
                        f.set(null, null);
                    } else if (f.get(null) instanceof Collection) {
                        ((Collection<?>) f.get(null)).clear();
                    }
                }
            }
        }
    }

    /**
     * Makes AdConfigManager hold the config in the JSON instead of the shipped one.
     */
    static void useConfig(String json) throws Exception {
        Field f = AdConfigManager.class.getDeclaredField("adConfig");
        f.setAccessible(true);
        f.set(null, new Gson().fromJson(json, AdConfig.class));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5 s for the server to have logged the text.
     */
    static boolean received(StubServer server, String text) throws Exception {
        for (int i = 0; i < 50 && !server.received().contains(text); i++) {
            Thread.sleep(100);
        }
        return server.received().contains(text);
    }

    static class Recorder implements AdEngineCallbacks.AdEngineLoadCallback, AdEngineCallbacks.AdEngineShowCallback,
            NativeAdEngineListener {
        final List<String> events = new ArrayList<>();
        AdViewRenderer renderer;

        public void onLoadSuccess(String slotId) {
            events.add("loaded " + slotId);
        }

        public void onLoadFailed(String slotId, String reason) {
            events.add("loadFailed " + slotId + " " + reason);
        }

        public void onShow(String slotId) {
            events.add("show " + slotId);
        }

        public void onShowFailed(String slotId, String reason) {
            events.add("showFailed " + slotId + " " + reason);
        }

        public void onClosed(String slotId, boolean rewarded) {
            events.add("closed " + slotId + " " + rewarded);
        }

        public void onAdLoaded(AdViewRenderer adRenderer) {
            renderer = adRenderer;
            events.add("adLoaded");
        }

        public void onAdError(AdError error) {
            events.add("adError " + error);
        }

        public void onAdClicked() {
            events.add("adClicked");
        }
    }
}
