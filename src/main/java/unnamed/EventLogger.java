package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's client of its server (the server_url setting): events go out as JSON posts, lists and
 * documents come back as JSON.
 */
public class EventLogger {
    private static final Logger logger = LoggerFactory.getLogger("EventLogger");

    private final Gson gson = new Gson();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static EventLogger getInstance() {
        return MainApp.getInstance().get(EventLogger.class);
    }

    /**
     * Posts {"type":..,"value":..,"ts":..} to the server's "event" path, off the caller's thread.
     * A failed post is only logged.
     */
    public void log(EventType type, String value) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type.name());
        event.addProperty("value", value);
        event.addProperty("ts", System.currentTimeMillis());
        final String body = event.toString();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(MainApp.getAppContext(), "event", body, "application/json");
                } catch (IOException e) {
                    logger.warn("event not sent: " + body, e);
                }
            }
        });
    }

    /**
     * Asks the server for its language list.
     */
    public LanguageListResponse request(LanguageListRequest request) throws IOException {
        return gson.fromJson(fetch(request.getPath()), LanguageListResponse.class);
    }

    /**
     * GETs a path under the server's address and returns the body.
     */
    public String fetch(String path) throws IOException {
        return send(MainApp.getAppContext(), path, null, null);
    }

    /**
     * GETs server_url + path, or POSTs the body of the content type when there is one, and returns
     * the answer; anything but HTTP 200 is an IOException.
     */
    static String send(Context context, String path, String body, String contentType) throws IOException {
        String url = context.getString(R.string.server_url) + path;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            IoUtil.copy(in, text, 8192);
            in.close();
            return text.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
