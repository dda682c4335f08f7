package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images off the main thread.
 */
public final class ImageLoader {
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    private ImageLoader() {
    }

    /**
     * Fetches the image at url and shows it in target on the main thread; an empty url does
     * nothing, a failed fetch is logged.
     */
    public static void load(Context context, final String url, final ImageView target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    AdEngineLog.error("image not loaded: " + url + " " + e);
                }
            }
        });
    }
}
