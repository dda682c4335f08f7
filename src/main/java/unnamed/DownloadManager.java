package unnamed;

import com.rendalia.ime.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads http and assets:// URLs to a local path, one at a time on a worker thread. The
 * listeners of the task's type and the task's own listener hear each step. A task is known by its
 * key from download until it ends.
 */
public class DownloadManager {
    private static final Logger logger = LoggerFactory.getLogger("DownloadManager");
    private static final String ASSETS = "assets://";

    public interface Listener {
        void onStart(Task task);

        void onProgress(Task task, long downloaded);

        /**
         * Runs once the file is at localPath; false fails the download.
         */
        boolean onPostProcess(Task task);

        void onSuccess(Task task);

        void onFailed(Task task, boolean cancelled, String errorCode);
    }

    /**
     * One download: the package fetched, where it goes and the item it is for.
     */
    public static class Task {
        public final String key;
        public final int type;
        public final String localPath;
        public final Object item;
        final LanguagePackage pkg;
        final Listener listener;
        public volatile long total;
        public volatile long downloaded;
        volatile boolean cancelled;

        Task(String key, int type, String localPath, LanguagePackage pkg, Object item, Listener listener) {
            this.key = key;
            this.type = type;
            this.localPath = localPath;
            this.pkg = pkg;
            this.item = item;
            this.listener = listener;
            this.total = pkg.getSize();
        }
    }

    private final Map<Integer, List<Listener>> listeners = new HashMap<>();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static DownloadManager getInstance() {
        return MainApp.getInstance().get(DownloadManager.class);
    }

    public synchronized void addListener(int type, Listener listener) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    /**
     * Queues the package's download; nothing happens while a task with the same key is queued or
     * running.
     */
    public void download(String key, int type, String localPath, LanguagePackage pkg, Object item, Listener listener) {
        final Task task = new Task(key, type, localPath, pkg, item, listener);
        if (tasks.putIfAbsent(key, task) != null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    /**
     * The task stops at its next read and fails with cancelled set.
     */
    public void cancel(String key) {
        Task task = tasks.get(key);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /**
     * The queued or running task of the key, or null.
     */
    public Task getTask(String key) {
        return tasks.get(key);
    }

    private void runTask(Task task) {
        List<Listener> targets;
        synchronized (this) {
            targets = listeners.containsKey(task.type) ? new ArrayList<>(listeners.get(task.type)) : new ArrayList<Listener>();
        }
        if (task.listener != null) {
            targets.add(task.listener);
        }
        File file = new File(task.localPath);
        File tmpFile = new File(task.localPath + ".tmp");
        String error = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            for (Listener l : targets) {
                l.onStart(task);
            }
            in = open(task);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            int n;
            while (!task.cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                task.downloaded += n;
                for (Listener l : targets) {
                    l.onProgress(task, task.downloaded);
                }
            }
        } catch (IOException e) {
            error = e.getMessage();
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
        if (error == null && !task.cancelled) {
            file.delete();
            if (!tmpFile.renameTo(file)) {
                error = "cannot write " + file;
            }
        }
        boolean processed = error == null && !task.cancelled;
        for (Listener l : targets) {
            processed = processed && l.onPostProcess(task);
        }
        tasks.remove(task.key);
        if (processed) {
            for (Listener l : targets) {
                l.onSuccess(task);
            }
        } else {
            tmpFile.delete();
            String errorCode = task.cancelled ? "cancelled" : error != null ? error : "post process failed";
            logger.info("download " + task.key + " failed: " + errorCode);
            for (Listener l : targets) {
                l.onFailed(task, task.cancelled, errorCode);
            }
        }
    }

    private InputStream open(Task task) throws IOException {
        String url = task.pkg.getUrl();
        if (url.startsWith(ASSETS)) {
            return MainApp.getAppContext().getAssets().open(url.substring(ASSETS.length()));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        if (conn.getContentLength() > 0) {
            task.total = conn.getContentLength();
        }
        return conn.getInputStream();
    }
}
