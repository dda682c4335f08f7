package unnamed;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Sends the SDK's reports to the server's "report" path on the SDK worker, so callers on the main
 * thread never wait for the network.
 */
public class EventReporter {
    private static EventReporter instance;

    private final Context context;

    private EventReporter(Context context) {
        this.context = context;
    }

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts {"category","content","priority","ts"}; a failed post is only logged.
     */
    public void report(String category, String content, int priority) {
        JsonObject event = new JsonObject();
        event.addProperty("category", category);
        event.addProperty("content", content);
        event.addProperty("priority", priority);
        event.addProperty("ts", System.currentTimeMillis());
        final String body = event.toString();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EventLogger.send(context, "report", body, "application/json");
                } catch (IOException e) {
                    LogUtil.logErrorWithCause("EventReporter", "report not sent: " + body, e);
                }
            }
        });
    }

    /**
     * Reports keyword input: type 0 is a keyword with no match, type 1 a batch of the pending keys,
     * packages and details (comma-joined).
     */
    public static void reportInputEvent(Context context, int type, String keys, String pkgs, String details, int sid) {
        JsonObject content = new JsonObject();
        content.addProperty("key", type == 0 ? "input_empty" : "input_report");
        content.addProperty("keys", keys);
        content.addProperty("pkgs", pkgs);
        content.addProperty("details", details);
        content.addProperty("sid", sid);
        getInstance(context).report("input", content.toString(), 1);
    }
}
