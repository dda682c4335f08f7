package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.rendalia.ime.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dictionary catalog from the server (categories and their dictionaries) and the dictionaries'
 * downloads, whose steps are broadcast as the thesaurus screen expects.
 */
public class DictionaryManager {
    public static final int DOWNLOAD_TYPE_DICTIONARY = 2;
    static final String ACTION_UPDATE = "com.keyboard.spry.DICTIONARY_UPDATE";
    static final String ACTION_START = "com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_START";
    static final String ACTION_PROGRESS = "com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_PROGRESS";
    static final String ACTION_FAILED = "com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_FAILED";
    static final String ACTION_SUCCESS = "com.keyboard.spry.ACTION_DICTIONARY_DOWNLOAD_SUCCESS";
    private static final Logger logger = LoggerFactory.getLogger("DictionaryManager");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile List<DictionaryCategory> categories = new ArrayList<>();
    private volatile List<DictionaryItem> dictionaries = new ArrayList<>();
    private volatile Map<Integer, List<DictionaryItem>> categoryItems = new HashMap<>();
    /**
     * System.nanoTime() at which the last reload ended, with or without success.
     */
    volatile long reloadedAt;

    /**
     * The catalog as the server sends it.
     */
    private static class Catalog {
        List<DictionaryCategory> categories;
        List<DictionaryItem> dictionaries;
    }

    DictionaryManager() {
        DownloadManager.getInstance().addListener(DOWNLOAD_TYPE_DICTIONARY, new DownloadManager.Listener() {
            @Override
            public void onStart(DownloadManager.Task task) {
                send(LanguageRecordUtil.buildProgress(null, task.item, 0, task.type), ACTION_START);
            }

            @Override
            public void onProgress(DownloadManager.Task task, long downloaded) {
                send(LanguageRecordUtil.buildProgress(null, task.item, downloaded, task.type), ACTION_PROGRESS);
            }

            @Override
            public boolean onPostProcess(DownloadManager.Task task) {
                return true;
            }

            @Override
            public void onSuccess(DownloadManager.Task task) {
                send(LanguageRecordUtil.buildInfo(null, task.item), ACTION_SUCCESS);
            }

            @Override
            public void onFailed(DownloadManager.Task task, boolean cancelled, String errorCode) {
                send(LanguageRecordUtil.buildError(null, task.item, cancelled, errorCode), ACTION_FAILED);
            }
        });
    }

    public static DictionaryManager getInstance() {
        return MainApp.getInstance().get(DictionaryManager.class);
    }

    /**
     * Fetches the catalog (unless one is loaded and force is false) and broadcasts the update. A
     * failed fetch keeps the catalog as it was.
     */
    public void reload(boolean force) {
        if (force || categories.isEmpty()) {
            try {
                Catalog catalog = new Gson().fromJson(EventLogger.getInstance().fetch("dicts"), Catalog.class);
                Map<Integer, List<DictionaryItem>> items = new HashMap<>();
                for (DictionaryCategory category : catalog.categories) {
                    items.put(Integer.valueOf(category.getId()), new ArrayList<DictionaryItem>());
                }
                for (DictionaryItem item : catalog.dictionaries) {
                    List<DictionaryItem> list = items.get(Integer.valueOf(item.getCategory()));
                    if (list != null) {
                        list.add(item);
                    }
                }
                categoryItems = items;
                dictionaries = catalog.dictionaries;
                categories = catalog.categories;
                send(null, ACTION_UPDATE);
            } catch (Exception e) {
                logger.warn("dictionary catalog not loaded", e);
            }
        }
        reloadedAt = System.nanoTime();
    }

    public List<DictionaryCategory> getCategories() {
        return categories;
    }

    public List<DictionaryItem> getDictionaries() {
        return dictionaries;
    }

    /**
     * Each category's dictionaries, keyed by the category's numeric id.
     */
    public Map<Integer, List<DictionaryItem>> getCategoryItems() {
        return categoryItems;
    }

    public static boolean isDownloading(String id) {
        return DownloadManager.getInstance().getTask(key(id)) != null;
    }

    public static long getDownloadedLength(String id) {
        DownloadManager.Task task = DownloadManager.getInstance().getTask(key(id));
        return task == null ? 0 : task.downloaded;
    }

    /**
     * Downloads the catalog's dictionary of the id to its local file.
     */
    public void download(String id) {
        for (DictionaryItem item : dictionaries) {
            if (item.getId().equals(id)) {
                DownloadManager.getInstance().download(key(id), DOWNLOAD_TYPE_DICTIONARY,
                        item.getLocalFile().getPath(), item.toPackage(), item, null);
            }
        }
    }

    public void cancelDownload(String id) {
        DownloadManager.getInstance().cancel(key(id));
    }

    private static String key(String id) {
        return "dictionary_" + id;
    }

    private void send(Intent intent, String action) {
        ConsumeManager.send(MainApp.getAppContext(), mainHandler, intent, action);
    }
}
