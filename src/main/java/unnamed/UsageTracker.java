package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times dictionary loads: started and finished per locale and package, the time logged.
 */
public final class UsageTracker {
    private static final Logger logger = LoggerFactory.getLogger("UsageTracker");
    private static final Map<String, Long> started = new ConcurrentHashMap<>();

    private UsageTracker() {
    }

    public static void start(String locale, String md5) {
        started.put(locale + "/" + md5, System.currentTimeMillis());
    }

    public static void finish(String locale, String md5) {
        Long since = started.remove(locale + "/" + md5);
        if (since != null) {
            logger.info("dictionary " + locale + "/" + md5 + " loaded in " + (System.currentTimeMillis() - since) + "ms");
        }
    }
}
