/*
 * Keeps the keyboard's language records, their downloads, the input-method subtypes, per-language
 * keyboard layouts and the one loaded prediction dictionary. init posts a request round through
 * requestHandler; each round copies bundled language assets, merges the server's language list
 * into the database, rebuilds the layout maps, re-selects the current language and may start a
 * download for the device language. languageList holds every record sorted by priority under this
 * object's monitor, while languages and currentIndex hold the prepared list the keyboard cycles
 * through, and subtypes maps upper-case locale keys to subtypes. Dictionaries load one at a time
 * on a serial executor and are swapped under dictLock. Each change is announced by passing an
 * action string and mainHandler to ConsumeManager.send.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageManager implements AdModule {
    /**
     * Action names passed to ConsumeManager.send: STATE_CHANGED after setLanguageChecked, REMOVED
     * after removeLanguage, and the three download actions from the listener registered in init.
     */
    public static final String ACTION_LANGUAGE_STATE_CHANGED = "com.keyboard.spry.LANGUAGE_STATE_CHANGED";
    public static final String ACTION_LANGUAGE_DOWNLOAD_PROGRESS = "com.keyboard.spry.ACTION_LANGUAGE_DOWNLOAD_PROGRESS";
    public static final String ACTION_LANGUAGE_DOWNLOAD_SUCCESS = "com.keyboard.spry.ACTION_LANGUAGE_DOWNLOAD_SUCCESS";
    public static final String ACTION_LANGUAGE_REMOVED = "com.keyboard.spry.LANGUAGE_REMOVED";
    public static final String ACTION_LANGUAGE_DOWNLOAD_FAILED = "com.keyboard.spry.ACTION_LANGUAGE_DOWNLOAD_FAILED";

    /**
     * UPDATE follows a successful server sync in syncLanguageRecords; INITED is sent once, after
     * the first request round ends.
     */
    public static final String ACTION_LANGUAGE_UPDATE = "com.keyboard.spry.LANGUAGE_UPDATE";
    public static final String ACTION_LANGUAGE_INITED = "com.keyboard.spry.LANGUAGE_INITED";

    /**
     * init registers the download listener under this type and loadLanguage queues downloads with
     * it, so both must use the same value for callbacks to reach that listener.
     */
    public static final int DOWNLOAD_TYPE_LANGUAGE = 1;
    /**
     * Set by init; every method that builds paths, sends broadcasts or reads the configuration
     * needs init to have run first.
     */
    Context context;

    /**
     * Sent by both switch methods, and only when the resolved subtype actually changes.
     */
    public static final String ACTION_LANGUAGE_CHANGED = "com.keyboard.spry.LANGUAGE_CHANGED";

    /**
     * Fallback locale: getDefaultSubtype tries it after the system locale, and getLanguageOf uses
     * it for a null argument.
     */
    private static final String DEFAULT_LOCALE = "en_US";
    /**
     * Maps a short record id to the full upper-case locale that onConfigChanged compares with the
     * device locale; ids missing from this map are compared as they are.
     */
    private static final HashMap<String, String> regionLocaleMap = new HashMap<>();

    static {
        regionLocaleMap.put("FR", "FR_FR");
        regionLocaleMap.put("IT", "IT_IT");
        regionLocaleMap.put("DE", "DE_DE");
        regionLocaleMap.put("ES", "ES_ES");
        regionLocaleMap.put("HI", "HI_IN");
        regionLocaleMap.put("IN", "IN_ID");
    }


    /**
     * Main-thread handler handed to every ConsumeManager.send call, so senders on scheduler or
     * executor threads all pass the same one.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());


    final static Logger logger = LoggerFactory.getLogger("LanguageMgr");

    /**
     * saveLayout stores the layout string in the LAYOUT_PREF file under KEY_LANGUAGE_LAYOUT plus
     * the upper-case locale, e.g. "language_layout_DE_CH".
     */
    public static final String LAYOUT_PREF = "language_layout";
    public static final String KEY_LANGUAGE_LAYOUT = "language_layout_";
    /**
     * Prefix of the layout entry inside a subtype's comma-separated extra value;
     * setLayoutForLanguage writes it and getCurrentLayout reads it back.
     */
    static final String KEY_LAYOUT_TAG = "KeyboardLayoutSet=";
    /**
     * Bundle key carrying the number of quick request rounds already run.
     */
    private static final String MSG_REQ_TIMES = "req_times";

    /**
     * Executor for very short asynchronous tasks to prepare resources for
     * language switch.
     */
    final SerialExecutor executor = new SerialExecutor("LanguageMgr", 0, 1);

    /**
     * Guards the swap of dictionary and currentDictLocale in loadDictionary so two loads cannot
     * replace the same dictionary at once.
     */
    private Object dictLock = new Object();
    /**
     * The single cached dictionary; it is valid only for the locale string in currentDictLocale,
     * and a load for another locale releases and replaces it.
     */
    private LanguageDictionary dictionary = null;
    private String currentDictLocale = null;
    /**
     * Keyed by upper-case locale (see normalizeKey); filterSupported, the layout code and every
     * subtype lookup read it, and setLayoutForLanguage replaces entries.
     */
    private Map<String, InputMethodSubtype> subtypes = new HashMap<>();
    /**
     * Upper-level key from StringUtil.toKey to an unpacked swype file path;
     * initLocalLanguagePackages replaces the whole map at the end of each run.
     */
    static Map<String, String> swypePaths = new HashMap<>();
    /**
     * Makes ACTION_LANGUAGE_INITED go out only once, after the first request round.
     */
    boolean initialized = false;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds this
     * object. Trace: init posts times 0, which runs a round with times 1; that round posts 1,
     * giving a round with 2; then 2 gives 3; a post of 3 fails the times < 3 test and switches to
     * the daily schedule. A list of more than two languages switches over earlier.
     */
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int times = msg.getData().getInt(MSG_REQ_TIMES);

            // retry a few times while only few languages are known
            if (times < 3 && CollectionUtil.size(languageList) <= 2) {
                times++;
                firstRequestData(times);
            } else {
                // The daily task is built with times -1, so it never posts back to this handler
                // and the quick rounds end here.
                normalRequestData();
            }

        }
    };

    /**
     * Download key for a language id, e.g. "fr" becomes "language_fr"; loadLanguage queues each
     * download under it.
     */
    public static String languageKey(String languageId) {
        return "language_" + languageId;
    }

    /**
     * The current language is saved under this key as an upper-case locale; reloadLanguages
     * compares it ignoring case.
     */
    static final String PREF = "language";
    static final String KEY_CURRENT_LANGUAGE = "current_language";

    /**
     * Each round's decision is posted to requestHandler instead of being called directly, so it
     * runs on the handler's thread even when the finished round ran on the scheduler.
     */
    private void startDataRequest(int times) {
        logger.debug("startDataRequest : " + times);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(MSG_REQ_TIMES, times);
        msg.setData(bundle);
        requestHandler.sendMessage(msg);
    }

    /**
     * Runs a round at once with sync true, which makes syncLanguageRecords request the server list
     * even when SyncConfig reports no sync is due.
     */
    private void firstRequestData(int times) {
        logger.debug("firstRequestData : " + times);
        MainApp.getInstance().getScheduler().schedule(createRequestTask(true, times), 0);
    }

    private void normalRequestData() {
        logger.debug("normalRequestData");
        // repeat every 24 hours

        MainApp.getInstance().getScheduler().schedule(createRequestTask(false, -1), 86400000, 86400000);

    }

    /**
     * Builds one request round. sync is passed as the post flag of syncLanguageRecords, and times
     * >= 0 marks a quick round that posts itself back to requestHandler when done.
     */
    private Runnable createRequestTask(final boolean sync, final int times) {
        return new Runnable() {
            @Override
            public void run() {
                logger.debug("language request : " + times);
                syncLanguageRecords(sync);
                initLayoutMaps(); // must after setLanguages(List)
                reloadLanguages();

                // Because the flag is set after the broadcast, only the first finished round sends
                // INITED.
                if (!initialized) {
                    ConsumeManager.send(context, mainHandler, null, ACTION_LANGUAGE_INITED);
                    initialized = true;
                }

                // Runs after the reload so it looks at the fresh list; on tablets or large screens
                // it may start downloading the device language.
                onConfigChanged(context.getResources().getConfiguration());

                if (times >= 0)
                    startDataRequest(times);
            }
        };
    }

    /**
     * Must run before any other use, since it sets context. SubtypeUtil.prepare gets the subtype
     * map before the first request is posted, because filterSupported in that request reads the
     * map's keys.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        SubtypeUtil.prepare(subtypes);
        startDataRequest(0);
        // One listener serves every DOWNLOAD_TYPE_LANGUAGE download, whether or not loadLanguage
        // was also given its own listener.
        DownloadManager.getInstance().addListener(DOWNLOAD_TYPE_LANGUAGE, new DownloadManager.Listener() {
            @Override
            public void onStart(DownloadManager.Task task) {
                // Start is reported as progress with 0 bytes downloaded, so receivers handle a
                // single progress action.
                ConsumeManager.send(context, mainHandler, LanguageRecordUtil.buildProgress(null, task.item, 0, task.type), ACTION_LANGUAGE_DOWNLOAD_PROGRESS);
                Stats.GuideStats.onLanguageDownloadStart(task.item instanceof LanguageRecord ? ((LanguageRecord) task.item).getId() : "");
            }

            @Override
            public void onProgress(DownloadManager.Task task, long downloaded) {
                ConsumeManager.send(context, mainHandler, LanguageRecordUtil.buildProgress(null, task.item, downloaded, task.type), ACTION_LANGUAGE_DOWNLOAD_PROGRESS);
            }

            @Override
            public boolean onPostProcess(DownloadManager.Task task) {
                Stats.GuideStats.onLanguageDownloadFinished(task.item instanceof LanguageRecord ? ((LanguageRecord) task.item).getId() : "");
                boolean result = true;
                final File tmpDir = new File(task.localPath);
                // When the download left a directory at localPath it is moved to localPath +
                // ".dir", the path loadDictionaryFile reads when localPath is a directory.
                if (FileUtil.isDir(tmpDir)) {
                    result = FileUtil.moveDir(tmpDir, new File(task.localPath + ".dir"));
                }

                if (result) {
                    logger.debug("onPostProcess:updateDbOnSuccess");
                    updateDbOnSuccess(task);
                }

                return result;
            }

            // Stores the local path in the database for language records only; other item types
            // are ignored, and any exception is printed and not passed on.
            void updateDbOnSuccess(DownloadManager.Task task) {
                try {
                    if (task.item instanceof LanguageRecord) {
                        LanguageRecord record = (LanguageRecord) task.item;
                        record.setLocalPath(DbHolder.get().utils(), task.localPath);
                        logger.info("updateDbOnSuccess: id:" + record.getId() + " localPath:" + task.localPath);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DownloadManager.Task task) {
                try {
                    if (task.item instanceof LanguageRecord) {
                        LanguageRecord record = (LanguageRecord) task.item;
                        // Locks the same monitor as getLanguages and setLanguages, so the record
                        // is updated in languageList while no copy or replacement of the list is
                        // under way.
                        synchronized (LanguageManager.this) {
                            record.updateIn(languageList);
                        }
                        EventLogger.getInstance().log(EventType.LANGUAGE_DOWNLOADED, record.getId());
                        ConsumeManager.send(context, mainHandler, LanguageRecordUtil.buildInfo(null, task.item), ACTION_LANGUAGE_DOWNLOAD_SUCCESS);

                        // Passes the record id; reloadLanguagesFor selects the record whose lang
                        // equals it ignoring case and saves that locale.
                        updateCurrentLanguage(record.getId());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(DownloadManager.Task task, boolean cancelled, String errorCode) {
                // A cancelled download and a failed one both send DOWNLOAD_FAILED; the cancelled
                // flag and error code travel in the payload.
                ConsumeManager.send(context, mainHandler, LanguageRecordUtil.buildError(null, task.item, cancelled, errorCode), ACTION_LANGUAGE_DOWNLOAD_FAILED);
                Stats.GuideStats.onLanguageDownloadFailed(task.item instanceof LanguageRecord ? ((LanguageRecord) task.item).getId() : "", cancelled);
            }
        });
    }

    @Override
    public String getName() {
        return "LanguageMgr";
    }

    /**
     * The instance is held by the application object, not by a static field here.
     */
    public static LanguageManager getInstance() {
        return MainApp.getInstance().get(LanguageManager.class);
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while sync or download
     * threads replace or update languageList.
     */
    public synchronized List<LanguageRecord> getLanguages() {
        return CollectionUtil.copyOf(languageList);
    }

    /**
     * A null argument keeps the current list, so a failed database query does not empty it; any
     * other list is stored sorted by sortByPriority.
     */
    private synchronized void setLanguages(List<LanguageRecord> languages) {
        if (languages != null) {
            languageList = sortByPriority(languages);
        }
    }

    /**
     * Per-language folder under the app's private "languages" directory (mode 0), e.g.
     * ".../app_languages/fr".
     */
    public String getLanguageDir(String lang) {
        return context.getDir("languages", 0).getAbsolutePath() + "/" + lang;
    }

    /**
     * Static so it can be called with any Context; swype files go under the separate
     * "languages_swype" directory.
     */
    public static String getSwypeDir(Context context, String lang) {
        return context.getDir("languages_swype", 0).getAbsolutePath() + "/" + lang;
    }

    /**
     * Queues a download and returns true only when the id is in languageList and its deserialized
     * info holds a package; otherwise nothing is queued and it returns false. The file goes to the
     * folder named after the package's file name, and listener may be null.
     */
    public synchronized boolean loadLanguage(String languageId, DownloadManager.Listener listener) {
        boolean success = false;
        final LanguageRecord languageRecord = CollectionUtil.find(languageList, languageId, new CollectionUtil.KeyFunction<LanguageRecord, String>() {
            @Override
            public String key(LanguageRecord languageRecord) {
                return languageRecord != null ? languageRecord.getId() : null;
            }
        });
        if (languageRecord != null && languageRecord.getDeserialized() != null) {
            LanguagePackage lp = languageRecord.getDeserialized().getPackage();
            if (lp != null) {
                DownloadManager.getInstance().download(languageKey(languageId), DOWNLOAD_TYPE_LANGUAGE,
                        getLanguageDir(lp.getFileName()), lp, languageRecord, listener);
                success = true;
            }
        }

        return success;
    }

    public synchronized boolean loadLanguageDefault(String languageId) {
        return loadLanguage(languageId, null);
    }

    /**
     * Returns true only for a record that has a local path. Errors while deleting the file or
     * updating the database are printed, and the broadcast, refresh and true result still follow.
     */
    public synchronized boolean removeLanguage(String languageId) {
        LanguageRecord languageRecord = CollectionUtil.find(languageList, languageId, new CollectionUtil.KeyFunction<LanguageRecord, String>() {
            @Override
            public String key(LanguageRecord languageRecord) {
                return languageRecord != null ? languageRecord.getId() : null;
            }
        });

        boolean success = false;

        if (languageRecord != null && !StringUtil.isEmpty(languageRecord.getLocalPath())) {
            try {
                languageRecord.deleteFile();
                languageRecord.setChecked(true);
                languageRecord.update(DbHolder.get().utils());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ConsumeManager.send(context, mainHandler, LanguageRecordUtil.buildInfo(null, languageRecord), ACTION_LANGUAGE_REMOVED);

            refreshLanguages();


            success = true;
        }

        return success;
    }

    /**
     * Returns false only when the id is unknown; a failed save is printed, yet the broadcast,
     * refresh and true result still happen.
     */
    public synchronized boolean setLanguageChecked(String languageId, boolean checked) {
        final LanguageRecord lr = CollectionUtil.find(languageList, languageId, new CollectionUtil.KeyFunction<LanguageRecord, String>() {
            @Override
            public String key(LanguageRecord languageRecord) {
                return languageRecord != null ? languageRecord.getId() : null;
            }
        });

        if (lr == null)
            return false;

        try {
            lr.setChecked(checked);
            lr.save(DbHolder.get().utils());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConsumeManager.send(context, mainHandler, LanguageRecordUtil.buildInfo(null, lr), ACTION_LANGUAGE_STATE_CHANGED);

        refreshLanguages();


        return true;
    }

    /**
     * Only schedules the reload; reloadLanguages later runs on the scheduler and takes this
     * object's lock itself.
     */
    public synchronized void refreshLanguages() {
        MainApp.getInstance().getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                reloadLanguages();
            }
        }, 0);
    }

    /**
     * Schedules reloadLanguagesFor, which selects the record whose lang equals lang and saves it
     * as the current locale.
     */
    public synchronized void updateCurrentLanguage(final String lang) {
        MainApp.getInstance().getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                reloadLanguagesFor(lang);
            }
        }, 0);
    }

    /**
     * Runs one request round now, on the calling thread: sync, layouts, reload.
     */
    public void reload(boolean force) {
        // force is passed as post, so true requests the server list whatever SyncConfig says.
        syncLanguageRecords(force);
        initLayoutMaps();
        reloadLanguages();
    }

    /**
     * Order matters: bundled assets are copied into the database first, the database fills an
     * empty in-memory list next, and the server list is merged last. post forces the server
     * request. Every failure is logged or printed, so a round carries on with whatever list it
     * already has.
     */
    public void syncLanguageRecords(boolean post) {
        logger.debug("syncLanguagePackageRecord");

        DbUtils dbUtils = DbHolder.get().utils();
        //init local languages
        try {
            initLocalLanguagePackages(dbUtils);
        } catch (Exception e) {
            logger.warn("initLocalLanguagePackages: ", e);
        }

        // load db
        if (CollectionUtil.size(languageList) <= 0) {
            // Loads from the database only while the in-memory list is empty, so later rounds keep
            // their list unless the server branch below replaces it.
            setLanguages(LanguageRecordUtil.queryAll(dbUtils, LanguageRecord.class));
        }

        try {
            if (SyncConfig.getInstance().needsSync() || post) {
                LanguageListResponse response = EventLogger.getInstance().request(new LanguageListRequest(RequestHelper.languageKey(), null));

                // Nothing in the database, list or sync mark changes unless the response is ok and
                // carries a list.
                if (RequestHelper.statusOf(response) == ResultCode.Status.ok() && response.getLanguages() != null) {
                    Stats.languages.reset();

                    Vector<LanguageInfo> languages = response.getLanguages();
                    logger.debug("language size : " + languages.size());
                    // Existing rows are read before saving so saveRecords can merge the server
                    // entries with them.
                    List<LanguageRecord> records = LanguageRecordUtil.queryAll(dbUtils, LanguageRecord.class);

                    LanguageRecordUtil.saveRecords(dbUtils, filterSupported(languages), records, LanguageInfo.class, LanguageRecord.class);

                    // Marked only after the records were saved; an exception before this line
                    // leaves the sync mark as it was.
                    SyncConfig.getInstance().markSynced();

                    setLanguages(LanguageRecordUtil.queryAll(dbUtils, LanguageRecord.class));

                    ConsumeManager.send(context, mainHandler, null, ACTION_LANGUAGE_UPDATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only server entries that have a subtype: an id "fr_fr" is kept only when subtypes
     * holds the key "FR_FR". The original order is kept.
     */
    private Vector<LanguageInfo> filterSupported(Vector<LanguageInfo> languages){

        Vector<LanguageInfo> result = new Vector<LanguageInfo>(CollectionUtil.size(languages));
        Set<String> subtypeKeys = subtypes.keySet();
        for (LanguageInfo info : languages) {
            String id = normalizeKey(info.getId());
            if (!subtypeKeys.contains(id)) {
                logger.info("filterLocalLanguage not supported:" + id);
                continue;
            }

            result.add(info);
        }

        return result;
    }

    ////////////// SUBTYPES ///////////////

    public void switchLanguageByOffset(LatinIME ime, int offset) {
        // Wraps at the ends: with 4 languages, index 3 plus 1 gives 0 and index 0 minus 1 gives 3.
        // Any overshoot past the end resets to 0 rather than counting on, so index 0 plus 5 also
        // gives 0.
        if (languages == null) {
            return;
        }
        int newIndex = currentIndex + offset;
        if (newIndex >= languages.size()) {
            newIndex = 0;
        } else if (newIndex < 0) {
            newIndex = languages.size() - 1;
        }
        // The subtype is resolved before and after the index moves, so only a real change of
        // subtype is reported.
        InputMethodSubtype subtypeBefore = getCurrentSubtype();
        currentIndex = newIndex;
        InputMethodSubtype subtypeAfter = getCurrentSubtype();
        // Listeners, stats and the saved locale change only when the subtype differs. Two records
        // that map to the same subtype switch silently, and so does one with no subtype.
        if (subtypeAfter != null && !subtypeAfter.equals(subtypeBefore)) {
            Stats.onLanguageChanged(subtypeAfter.getLocale());
            Stats.GuideStats.onLanguageSwitched(subtypeAfter.getLocale());
            saveCurrentLocale(subtypeAfter.getLocale());
            ime.onCurrentInputMethodSubtypeChanged(subtypeAfter);
            ConsumeManager.send(context, mainHandler, new Intent(), ACTION_LANGUAGE_CHANGED);
        }
    }

    /**
     * Selects a record by identity in languages. A record not in that list makes indexOf return
     * -1, and getCurrentSubtype then returns the default subtype.
     */
    public void switchLanguage(LatinIME ime, LanguageRecord lr) {
        if (languages == null || lr == null) {
            return;
        }
        InputMethodSubtype subtypeBefore = getCurrentSubtype();
        currentIndex = languages.indexOf(lr);
        InputMethodSubtype subtypeAfter = getCurrentSubtype();
        if (subtypeAfter != null && !subtypeAfter.equals(subtypeBefore)) {
            Stats.onLanguageChanged(subtypeAfter.getLocale());
            Stats.GuideStats.onLanguageSwitched(subtypeAfter.getLocale());
            saveCurrentLocale(subtypeAfter.getLocale());
            // Unlike switchLanguageByOffset, ime may be null here; stats, the saved locale and the
            // broadcast are still updated.
            if (ime != null) {
                ime.onCurrentInputMethodSubtypeChanged(subtypeAfter);
            }
            ConsumeManager.send(context, mainHandler, new Intent(), ACTION_LANGUAGE_CHANGED);
        }
    }

    // overwrites the layout in the subtype's extra value
    public void setLayoutForLanguage(String language, String value) {
        // The language must already have a subtype entry. Example: extra
        // "KeyboardLayoutSet=qwerty,AsciiCapable" with value "azerty" becomes
        // "KeyboardLayoutSet=azerty,AsciiCapable".
        InputMethodSubtype is = subtypes.get(normalizeKey(language));
        String old = is.getExtraValue();
        StringBuilder newValue = new StringBuilder();
        newValue.append(KEY_LAYOUT_TAG);
        newValue.append(value);
        newValue.append(",");

        // When the old extra already holds a layout tag, everything before the first comma is
        // dropped and the rest is kept; an extra without a tag is appended in full after the new
        // tag.
        if(old.contains(KEY_LAYOUT_TAG)){
            String[] parts = old.split(",", 2);
            if(parts.length > 1){
                newValue.append(parts[1]);
            }else{
                newValue.append(old);
            }
        } else {
            newValue.append(old);
        }

        // Saved under the subtype's own locale, so the choice outlives the in-memory subtype,
        // which is rebuilt when the map is filled again.
        saveLayout(is.getLocale(), newValue.toString());

        // Subtypes are immutable, so a new one with the same name, icon, locale, mode and flags
        // but the new extra value replaces the entry.
        subtypes.put(normalizeKey(language), SubtypeFactory.create(is.getNameResId(),
                is.getIconResId(), is.getLocale(), is.getMode(),
                newValue.toString(),
                is.isAuxiliary(), is.overridesImplicitlyEnabledSubtype(), 0));
    }

    /**
     * Resolves the subtype the keyboard should use. Before the first reload (languages null) the
     * saved locale is looked up directly; after that the record at currentIndex is used, and an
     * index out of range, an empty list, a record without lang or a missing map entry gives the
     * default or null.
     */
    public InputMethodSubtype getCurrentSubtype() {
        InputMethodSubtype retSubtype = null;
        if (languages == null && subtypes != null && getSavedLocale() != null) {
            retSubtype = subtypes.get(getSavedLocale());
        } else {
            int index = currentIndex;
            // Works on a copy so the size check and get below see the same list even if a reload
            // replaces languages meanwhile.
            List<LanguageRecord> languageList = CollectionUtil.copyOf(languages);

            if (index < 0 || languageList == null || languageList.size() == 0 || index >= languageList.size()) {
                retSubtype = getDefaultSubtype();
            } else {
                // A record without lang falls back to the default subtype instead of looking up a
                // null key.
                if (languageList.get(index).getLang() == null) {
                    retSubtype = getDefaultSubtype();
                } else {
                    retSubtype = subtypes.get(normalizeKey(languageList.get(index).getLang()));
                }
            }
        }
        return retSubtype;
    }

    /**
     * Any exception, such as no current subtype, is swallowed and gives an empty string.
     */
    public static String getCurrentLocale() {
        String lc = "";
        try {
            lc = getInstance().getCurrentSubtype().getLocale();
        } catch (Exception ex) {
        }

        return lc;
    }


    /**
     * Locale and md5 of the record last loaded by loadDictionaryForLocale; both are set even when
     * that load returns null.
     */
    String currentLocale;
    String currentMd5;

    public String getCurrentMd5() {
        return currentMd5;
    }

    /**
     * Size of the last loaded dictionary file, or -1 when the last load found the record but
     * returned no file; 0 before any load.
     */
    int dictSize = 0;

    public int getDictSize() {
        return dictSize;
    }

    /**
     * Follows the order of languages and skips records without a subtype; records with a null lang
     * give a null key, which HashMap.get answers with null, so they are skipped too.
     */
    public List<InputMethodSubtype> getEnabledSubtypes() {
        List<InputMethodSubtype> ret = new ArrayList<>();
        int size = CollectionUtil.size(languages);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                InputMethodSubtype temp = subtypes.get(normalizeKey(languages.get(i).getLang()));
                if (temp != null) {
                    ret.add(temp);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the map's live values view, which reflects later changes such as
     * setLayoutForLanguage.
     */
    public Collection<InputMethodSubtype> getAllSubtypes() {
        return subtypes == null ? null : subtypes.values();
    }

    /**
     * Tries the system locale, e.g. "de_CH" as "DE_CH", then "EN_US", then the provider's fallback
     * subtype.
     */
    public InputMethodSubtype getDefaultSubtype() {
        Locale current = context.getResources().getConfiguration().locale;
        InputMethodSubtype ims = subtypes.get(normalizeKey(current.toString()));
        if (ims == null) ims = subtypes.get(normalizeKey(DEFAULT_LOCALE));
        if (ims == null) ims = SubtypeProvider.getInstance().fallback();
        return ims;
    }


    /**
     * True once the prepared list holds at least one record; false before the first reload.
     */
    public boolean hasLanguages() {
        return CollectionUtil.size(languages) >= 1;
    }

    /**
     * Stores the locale upper-cased; returns false when the preference write throws, and the
     * exception is printed.
     */
    boolean saveCurrentLocale(String locale) {
        boolean success = false;

        try {
            logger.debug("saveCurrentLanguageLocale locale:" + locale);
            PrefUtil.putString(PREF, KEY_CURRENT_LANGUAGE, normalizeKey(locale));
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns null when nothing was saved or the read throws.
     */
    String getSavedLocale() {
        String locale = null;
        try {
            locale = PrefUtil.getString(PREF, KEY_CURRENT_LANGUAGE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locale;
    }

    /**
     * Returns false when the preference write throws.
     */
    boolean saveLayout(String locale, String layout) {
        boolean success = false;

        try {
            PrefUtil.putString(LAYOUT_PREF, KEY_LANGUAGE_LAYOUT + normalizeKey(locale), layout);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    // ---------- subtypes [end]

    ///////////// LANGUAGES ///////////////

    List<LanguageRecord> languages;
    /**
     * Index into languages, the prepared list that the switch methods and getCurrentSubtype use;
     * reloadLanguages resets it and the switch methods move it.
     */
    int currentIndex = 0;

    /**
     * Rebuilds the prepared list from a copy of languageList and resets the selection to 0. It
     * then selects the first record whose lang equals the saved locale ignoring case and saves
     * that record's lang, so when no match exists the first record becomes the saved language.
     */
    private synchronized void reloadLanguages() {
        languages = LanguageRecordUtil.prepare(getLanguages());

        String savedLocal = getSavedLocale();
        currentIndex = 0;
        if (languages != null && savedLocal != null) {
            for (int x = 0; x < languages.size(); x++) {
                String lang = languages.get(x).getLang();

                if (lang != null && lang.equalsIgnoreCase(savedLocal)) {
                    currentIndex = x;
                    break;
                }
            }
        }

        if (currentIndex < 0)
            currentIndex = 0;

        saveCurrentLocale(languages.get(currentIndex).getLang());
    }

    /**
     * Unlike reloadLanguages, currentIndex is not reset first. When no record's lang equals lang
     * ignoring case, the previous index stays and whatever record now sits there is saved as
     * current.
     */
    private synchronized void reloadLanguagesFor(String lang) {
        languages = LanguageRecordUtil.prepare(getLanguages());

        String savedLocal = null;
        if (languages != null && lang != null) {
            for (int x = 0; x < languages.size(); x++) {
                savedLocal = languages.get(x).getLang();

                if (savedLocal != null && savedLocal.equalsIgnoreCase(lang)) {
                    currentIndex = x;
                    break;
                }
            }
        }

        if (currentIndex < 0)
            currentIndex = 0;

        saveCurrentLocale(languages.get(currentIndex).getLang());
    }

    ////////////  DICTIONARY ///////////////


    private void loadDictionaryAsync(final Locale locale, final DictionaryLoader.Callback callback) {
        // Example: with "en_US" cached, a request for Locale("en", "US") matches ignoring case and
        // the callback runs at once on the calling thread without queueing.
        final String lookKey = locale.toString();

        if (dictionary != null && lookKey.equalsIgnoreCase(currentDictLocale)) {
            if (callback != null) {
                callback.onLoaded(dictionary.isInitialized());
            }
            return;
        }

        // Loads run one after another on the serial executor, so requests for several locales are
        // handled in order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadDictionary(locale, callback);
            }
        });
    }


    /**
     * Never blocks: returns the cached dictionary when its locale string matches, otherwise
     * returns null and starts an async load whose result reaches callback. Null for a null locale.
     */
    public LanguageDictionary getDictionary(Locale locale, DictionaryLoader.Callback callback) {
        if (locale == null || locale.toString() == null)
            return null;

        LanguageDictionary result = null;
        final String lookKey = locale.toString();

        if (dictionary != null && lookKey.equalsIgnoreCase(currentDictLocale)) {
            result = dictionary;
        } else {
            loadDictionaryAsync(locale, callback);
        }

        return result;
    }

    /**
     * Blocking load. The locale is checked again inside dictLock, because a queued load may have
     * produced it meanwhile. On failure the old dictionary stays, null is returned and callback is
     * not called.
     */
    public LanguageDictionary loadDictionary(Locale locale, DictionaryLoader.Callback callback) {
        if (locale == null || locale.toString() == null)
            return null;

        LanguageDictionary result;
        final String lookKey = locale.toString();

        if (dictionary != null && lookKey.equalsIgnoreCase(currentDictLocale)) {
            result = dictionary;
        } else {
            try {
                synchronized (dictLock) {
                    if (dictionary != null && lookKey.equalsIgnoreCase(currentDictLocale))
                        return dictionary;

                    // The new dictionary is fully loaded before the old one is touched, so readers
                    // keep a usable dictionary during the load.
                    LanguageDictionary newDictionary = loadDictionaryFor(locale);

                    if (newDictionary == null)// fail, keep the former one
                        return null;

                    LanguageDictionary oldDict = dictionary;

                    // Dictionary and locale are set together inside the lock, and the old one is
                    // released only after the swap.
                    dictionary = newDictionary;
                    currentDictLocale = locale.toString();

                    // release the previous dictionary
                    IoUtil.release(oldDict);
                }

                // The callback runs outside dictLock, so a slow callback does not hold up other
                // loads.
                if (callback != null) {
                    callback.onLoaded(dictionary.isInitialized());
                }

                result = dictionary;
            } catch(Exception ex){
                ex.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    /*
      load dict file for localPath and locale
     */
    public static DictionaryFile loadDictionaryFile(final String localPath, final String lc) {
        final long sp = System.currentTimeMillis();
        try {
            DictionaryFile file = null;

            File dir = new File(localPath);

            // A path that is not a directory is opened as a single file. A missing path also ends
            // up here with length 0, which is then judged by isValid below.
            if (!FileUtil.isDir(dir)) {
                DictionaryOptions options = DictionaryConfig.getInstance().getCurrent();
                File swypeInner;
                // A cached file with the swype data is used only when custom dictionaries are on
                // and the swype file registered for this locale key exists on disk.
                if (options != null && options.useCustomDict && swypePaths.containsKey(StringUtil.toKey(lc))
                        && (swypeInner = new File(swypePaths.get(StringUtil.toKey(lc)))).exists()) {
                    file = new CachedDictionaryFile(dir.getAbsolutePath(), 0, dir.length(),
                            false, Locale.getDefault(), "main", swypeInner.getAbsolutePath());
                } else {
                    file = new DictionaryFile(dir.getAbsolutePath(), 0, dir.length(),
                            false, Locale.getDefault(), "main");
                }
            } else {
                // For a downloaded directory the sibling "<localPath>.dir" is used, the path the
                // download listener moves folders to.
                dir = new File(localPath+".dir");

                if(DictUtil.isValidDir(dir)){
                    file = new DictionaryFile(dir.getAbsolutePath(), 0, dir.length(),
                            false, Locale.getDefault(), "main");
                } else {

                    // When that directory is not a valid dictionary directory, the first file
                    // named "<lc>.dict" inside it is used; no match leaves file null.
                    File[] dicts = FileUtil.listFiles(dir, lc + ".dict");
                    if (dicts != null && dicts.length > 0) {
                        file = new DictionaryFile(dicts[0].getAbsolutePath(), 0, dicts[0].length(),
                                false, Locale.getDefault(), "main");
                    }
                }
            }

            // An invalid file is released before returning null so its resources are freed.
            if (file != null && !file.isValid()) {
                logger.error("loadDictionary:error: localPath:" + localPath + " locale:" + lc);
                IoUtil.release(file);
                return null;
            }
            return file;
        } finally {
            // Logs the duration in finally, so every outcome, including an exception, is timed.
            logger.info("loadDictionary used:" + (System.currentTimeMillis() - sp) + "ms localPath:" + localPath + " lc:" + lc);
        }
    }


    /**
     * Uses the first downloaded record whose lang equals locale ignoring case; returns null when
     * the locale is null, the list is empty or no downloaded record matches. UsageTracker start
     * and finish enclose the load, and the record's md5 and the file size are kept for
     * getCurrentMd5 and getDictSize.
     */
    LanguageDictionary loadDictionaryForLocale(String locale) {
        if (locale == null)
            return null;
        if (CollectionUtil.size(languageList) <= 0)
            return null;
        for (LanguageRecord lr : languageList) {
            if (lr == null)
                continue;
            if (!lr.isDownloaded())
                continue;
            if (locale.equalsIgnoreCase(lr.getLang())) {
                UsageTracker.start(locale, lr.getMd5());
                DictionaryFile dict = loadDictionaryFile(lr.getLocalPath(), locale);
                currentLocale = locale;
                currentMd5 = lr.getMd5();
                dictSize = dict != null ? dict.getSize() : -1;

                UsageTracker.finish(locale, lr.getMd5());
                Stats.DictionaryUsage.onDictionaryLoaded(locale, lr.getMd5());

                return dict;
            }
        }

        return null;
    }


    /**
     * Example: Locale("pt", "BR") tries "pt_BR" first, then "pt" when no downloaded record has
     * that exact lang.
     */
    private LanguageDictionary loadDictionaryFor(Locale locale) {
        // find by lang and country
        LanguageDictionary result = loadDictionaryForLocale(locale.toString());

        // find by lang
        if (result == null) {
            result = loadDictionaryForLocale(locale.getLanguage());
        }

        return result;
    }

    ////////////  LAYOUT ///////////////

    private final Map<String, List<String>> layoutsByLocale = new HashMap<>();
    /**
     * layoutsByLocale maps upper-case locales to layout ids; layoutNames maps a layout id to the
     * name stored for it. Some lists are shared between locales, so changing one changes all of
     * them.
     */
    private final Map<String, String> layoutNames = new HashMap<>();

    /**
     * Null for a locale with no entry in the map built by initLayoutMaps.
     */
    public List<String> getLayouts(String lang) {
        return layoutsByLocale.get(normalizeKey(lang));
    }

    public String getLayoutDisplayName(String layout) {
        return layoutNames.get(layout);
    }

    /**
     * Example: extra "KeyboardLayoutSet=azerty,AsciiCapable" gives "azerty"; an empty extra, no
     * layout part or no '=' gives null.
     */
    public String getCurrentLayout() {
        String extraValue = getCurrentSubtype().getExtraValue();
        if (extraValue == null || extraValue.equals("")) return null;
        for (String extra : extraValue.split(",")) {
            if (extra.contains("KeyboardLayoutSet")) {
                String[] parts = extra.split("=");
                return parts.length > 1 ? parts[1] : null;
            }
        }
        return null;
    }

    /**
     * Returns the live prepared list once a reload ran; before that, a prepared copy that is not
     * stored.
     */
    public List<LanguageRecord> getLanguageList() {
        return languages != null ? languages : LanguageRecordUtil.prepare(getLanguages());
    }

    /**
     * Upper-cases the part before the first underscore: "pt_BR" gives "PT", null gives "EN". An
     * input such as "_" splits to an empty array, which the length check turns into "".
     */
    public String getLanguageOf(String locale) {
        String loc = (locale == null ? DEFAULT_LOCALE : locale);

        String[] ss = loc.split("_");

        return ss.length > 0 ? normalizeKey(ss[0]) : "";
    }

    /**
     * Keeps only the text inside the first parentheses: "English (United States)" gives "United
     * States". A name without parentheses is returned whole.
     */
    public String getCurrentLanguageName() {
        String name = getLanguageName(getCurrentSubtype().getLocale());

        if (name == null)
            name = "";
        else if (name.contains("("))
            name = name.split("\\(")[1].split("\\)")[0];

        return name;
    }

    /**
     * Searches a copy of the full languageList, not only prepared records; returns "" when locale
     * is null or nothing matches.
     */
    public String getLanguageName(String locale) {
        if (locale != null) {
            List<LanguageRecord> languages = getLanguages();

            for (LanguageRecord lr : languages) {
                if (locale.equalsIgnoreCase(lr.getLang())) {
                    return lr.getDisplayName(locale);
                }
            }

        }

        return "";
    }

    /**
     * Resolves a language's layout in this order: the saved layout if it is non-empty and the
     * language has a downloaded record; "" when there is no subtype or no layout list; the
     * KeyboardLayoutSet value in the subtype's extra; else the name stored for the first listed
     * layout, which is null when that layout has no name.
     */
    private String getLayoutFor(String language) {
        String layout = PrefUtil.getSavedLayout(normalizeKey(language));

        if (!StringUtil.isEmpty(layout) && hasDownloadedLanguage(language))
            return layout;

        InputMethodSubtype subtype = subtypes.get(normalizeKey(language));
        List<String> valid = getLayouts(language);

        if (subtype == null || valid == null || valid.size() <= 0)
            return "";


        String currentValue = subtype.getExtraValue();

        if (currentValue != null && !currentValue.equals("")) {
            for (String extra : currentValue.split(",")) {
                if (extra.contains("KeyboardLayoutSet")) {
                    String[] parts = extra.split("=");
                    if (parts.length > 1) return parts[1];
                    break;
                }
            }
        }

        return layoutNames.get(valid.get(0));
    }

    /**
     * Rebuilds both maps from scratch and then stores the resolved layout of every listed locale.
     * It runs after the list is set because getLayoutFor checks languageList for downloaded
     * records.
     */
    public void initLayoutMaps() {
        // clear
        layoutsByLocale.clear();
        layoutNames.clear();

        // English
        List<String> en = new ArrayList<>();
        en.add("qwerty");
        en.add("qwertz");
        en.add("azerty");
        layoutNames.put("qwerty", "qwerty");
        layoutNames.put("qwertz", "qwertz");
        layoutNames.put("azerty", "azerty");


        // The same list object serves English, Portuguese and Italian locales.
        layoutsByLocale.put(normalizeKey("en_US"), en);
        layoutsByLocale.put(normalizeKey("en_GB"), en);
        layoutsByLocale.put(normalizeKey("en_IN"), en);

        // Portuguese
        layoutsByLocale.put(normalizeKey("pt_PT"), en);
        layoutsByLocale.put(normalizeKey("pt_BR"), en);


        // Spanish
        List<String> es = new ArrayList<>();
        es.add("spanish");
        layoutNames.put("spanish", "spanish");
        // Specific layouts go first so getLayoutFor's first-entry fallback picks them: Spanish
        // lists [spanish, qwerty, qwertz, azerty].
        es.addAll(en);
        layoutsByLocale.put(normalizeKey("es_US"), es);
        layoutsByLocale.put(normalizeKey("es_419"), es);
        layoutsByLocale.put(normalizeKey("es"), es);

        // German
        List<String> de = new ArrayList<>();
        de.add("qwertz+üßöä");
        layoutNames.put("qwertz+üßöä", "swiss");
        de.addAll(en);
        layoutsByLocale.put(normalizeKey("de"), de);
        layoutsByLocale.put(normalizeKey("de_CH"), de);

        // French
        List<String> fr = new ArrayList<>();
        fr.add("azerty accentué");
        layoutNames.put("azerty accentué", "azerty_fr");
        fr.addAll(en);
        layoutsByLocale.put(normalizeKey("fr"), fr);

        List<String> frca = new ArrayList<>();
        frca.add("qwerty accentué");
        layoutNames.put("qwerty accentué", "qwerty_fr");
        frca.addAll(en);
        layoutsByLocale.put(normalizeKey("fr_CA"), frca);

        List<String> frch = new ArrayList<>();
        frch.add("qwertz accentué");
        layoutNames.put("qwertz accentué", "qwertz_fr");
        frch.addAll(en);
        layoutsByLocale.put(normalizeKey("fr_CH"), frch);

        // Italian
        layoutsByLocale.put(normalizeKey("it"), en);
        layoutsByLocale.put(normalizeKey("it_CH"), en);

        //Croatian, Czech
        List<String> langSrcLayouts = new ArrayList<>();
        langSrcLayouts.add("qwerty");
        langSrcLayouts.add("qwertz");
        List<String> langCs = new ArrayList<>();
        langCs.addAll(langSrcLayouts);
        langCs.add("czech");
        layoutNames.put("czech", "czech");
        layoutsByLocale.put(normalizeKey("cs"), langCs);

        List<String> langHr = new ArrayList<>();
        langHr.add("croatian");
        layoutNames.put("croatian", "croatian");
        langHr.addAll(langSrcLayouts);
        layoutsByLocale.put(normalizeKey("hr"), langHr);


        //Turkish
        List<String> tr = new ArrayList<>();
        tr.add("qwerty");
        tr.add("turk");
        layoutNames.put("turk", "turk");
        layoutsByLocale.put(normalizeKey("tr"), tr);

        //Arabic
        List<String> ar = new ArrayList<>();
        ar.add("arabic");
        ar.add("arabic_pc");
        layoutNames.put("arabic", "arabic");
        layoutNames.put("arabic_pc", "arabic_pc");
        layoutsByLocale.put(normalizeKey("ar"), ar);

        // Dutch
        List<String> dutch = new ArrayList<>();
        dutch.add("dutch");
        dutch.add("qwertz");
        dutch.add("azerty");
        layoutNames.put("dutch", "dutch");
        layoutsByLocale.put(normalizeKey("nl"), dutch);

        //Lt
        List<String> langLt = new ArrayList<>();
        langLt.add("qwerty");
        langLt.add("qwertz");
        layoutsByLocale.put(normalizeKey("lt"), langLt);

        //Bg
        List<String> langBg = new ArrayList<>();
        langBg.add("bulgarian");
        langBg.add("bulgarian_bds");
        layoutNames.put("bulgarian", "bulgarian");
        layoutNames.put("bulgarian_bds", "bulgarian_bds");
        layoutsByLocale.put(normalizeKey("bg"), langBg);

        //Fil
        List<String> langFil = new ArrayList<>();
        langFil.add("spanish");
        langFil.add("qwerty");
        langFil.add("qwertz");
        langFil.add("azerty");
        layoutsByLocale.put(normalizeKey("fil"), langFil);

        //Hebrew
        List<String> langIw = new ArrayList<>();
        langIw.add("hebrew");
        langIw.add("hebrew_iw");
        layoutNames.put("hebrew", "hebrew");
        layoutNames.put("hebrew_iw", "hebrew_iw");
        layoutsByLocale.put(normalizeKey("iw"), langIw);

        //Lv
        List<String> langLv = new ArrayList<>();
        langLv.add("qwerty");
        langLv.add("qwertz");
        layoutsByLocale.put(normalizeKey("lv"), langLv);

        //Sk
        List<String> langSk = new ArrayList<>();
        langSk.add("qwerty");
        langSk.add("qwertz");
        layoutsByLocale.put(normalizeKey("sk"), langSk);

        //Sl
        List<String> langSl = new ArrayList<>();
        langSl.add("qwertz");
        langSl.add("qwerty");
        layoutsByLocale.put(normalizeKey("sl"), langSl);

        //Hu
        List<String> langHu = new ArrayList<>();
        langHu.add("qwertz");
        langHu.add("qwerty");
        langHu.add("azerty");
        layoutsByLocale.put(normalizeKey("hu"), langHu);

        //Sr_419
        List<String> langSr_419 = new ArrayList<>();
        langSr_419.add("qwertz");
        langSr_419.add("qwertz+ šđčćž");
        layoutNames.put("qwertz+ šđčćž", "serbian");
        layoutsByLocale.put(normalizeKey("sr_419"), langSr_419);

        //Fi
        List<String> langFi = new ArrayList<>();
        langFi.add("QWERTY");
        langFi.add("QWERTY Suomi");
        layoutNames.put("QWERTY Suomi", "nordic");
        layoutsByLocale.put(normalizeKey("fi"), langFi);

        //Nb
        List<String> langNb = new ArrayList<>();
        langNb.add("QWERTY");
        langNb.add("QWERTY Norsk");
        layoutNames.put("QWERTY Norsk", "nordic");
        layoutsByLocale.put(normalizeKey("nb"), langNb);


        // Each pair is an upper-case locale and its resolved layout; the locales match those put
        // into layoutsByLocale above.
        PrefUtil.saveAll(
                new Pair<String, String>(normalizeKey("en_US"), getLayoutFor("en_US")),
                new Pair<String, String>(normalizeKey("en_GB"), getLayoutFor("en_GB")),
                new Pair<String, String>(normalizeKey("en_IN"), getLayoutFor("en_IN")),
                new Pair<String, String>(normalizeKey("pt_PT"), getLayoutFor("pt_PT")),
                new Pair<String, String>(normalizeKey("pt_BR"), getLayoutFor("pt_BR")),
                new Pair<String, String>(normalizeKey("es_US"), getLayoutFor("es_US")),
                new Pair<String, String>(normalizeKey("es_419"), getLayoutFor("es_419")),
                new Pair<String, String>(normalizeKey("es"), getLayoutFor("es")),
                new Pair<String, String>(normalizeKey("de"), getLayoutFor("de")),
                new Pair<String, String>(normalizeKey("de_CH"), getLayoutFor("de_CH")),
                new Pair<String, String>(normalizeKey("fr"), getLayoutFor("fr")),
                new Pair<String, String>(normalizeKey("fr_CA"), getLayoutFor("fr_CA")),
                new Pair<String, String>(normalizeKey("fr_CH"), getLayoutFor("fr_CH")),
                new Pair<String, String>(normalizeKey("it"), getLayoutFor("it")),
                new Pair<String, String>(normalizeKey("it_CH"), getLayoutFor("it_CH")),
                new Pair<String, String>(normalizeKey("hr"), getLayoutFor("hr")),
                new Pair<String, String>(normalizeKey("cs"), getLayoutFor("cs")),
                new Pair<String, String>(normalizeKey("tr"), getLayoutFor("tr")),
                new Pair<String, String>(normalizeKey("ar"), getLayoutFor("ar")),
                new Pair<String, String>(normalizeKey("nl"), getLayoutFor("nl")),
                new Pair<String, String>(normalizeKey("lt"), getLayoutFor("lt")),
                new Pair<String, String>(normalizeKey("bg"), getLayoutFor("bg")),
                new Pair<String, String>(normalizeKey("fil"), getLayoutFor("fil")),
                new Pair<String, String>(normalizeKey("iw"), getLayoutFor("iw")),
                new Pair<String, String>(normalizeKey("lv"), getLayoutFor("lv")),
                new Pair<String, String>(normalizeKey("sk"), getLayoutFor("sk")),
                new Pair<String, String>(normalizeKey("sl"), getLayoutFor("sl")),
                new Pair<String, String>(normalizeKey("hu"), getLayoutFor("hu")),
                new Pair<String, String>(normalizeKey("sr_419"), getLayoutFor("sr_419")),
                new Pair<String, String>(normalizeKey("fi"), getLayoutFor("fi")),
                new Pair<String, String>(normalizeKey("nb"), getLayoutFor("nb"))
        );
    }


    /**
     * Used only for log text: null gives "null", and when Gson throws the object's toString is
     * used.
     */
    static String toJson(Object o) {
        String r = "";

        try {
            r = o == null ? "null" : new Gson().toJson(o);
        } catch (Throwable t) {
            r = o.toString();
        }
        return r;
    }

    /**
     * Looks up the argument as given, so callers must pass the StringUtil.toKey form used when the
     * map was filled.
     */
    public static boolean hasSwypeFile(String locale) {
        return swypePaths.containsKey(locale);
    }

    /**
     * SneakyThrows lets the checked IOException from listing or opening assets leave without a
     * throws clause; syncLanguageRecords catches it and logs it. Bundled language files are named
     * "<id>--<locale>"; only those matching the default layout or the device locale are copied and
     * recorded.
     */
    @SneakyThrows
    private void initLocalLanguagePackages(DbUtils dbUtils) {
        AssetManager assets = context.getResources().getAssets();
        String currentLang = Locale.getDefault().toString();
        String currentLangKey = StringUtil.toKey(currentLang);
        String currentLangKey2 = StringUtil.toKey(Locale.getDefault().getLanguage());
        List<LanguageRecord> languageList = LanguageRecordUtil.queryAll(dbUtils, LanguageRecord.class);
        CollectionUtil.KeyFunction<LanguageRecord, String> keyFunction = new CollectionUtil.KeyFunction<LanguageRecord, String>() {
            @Override
            public String key(LanguageRecord languageRecord) {
                return languageRecord != null ? languageRecord.getId() : null;
            }
        };

        // Example: an asset "xx--fr_ca" gives id "xx" and locale "FR_CA"; names without "--" are
        // skipped.
        for (String assetFile : assets.list("langs")) {
            if (StringUtil.isEmpty(assetFile))
                continue;

            String[] parts = assetFile.split("--");

            if (parts == null || parts.length < 2) {
                continue;
            }

            String languageId = parts[0].toLowerCase(Locale.US);
            String locale = parts[1].toUpperCase(Locale.US);
            String inAssetsPath = "langs/" + assetFile;

            LanguageRecord lr = CollectionUtil.find(languageList, locale, keyFunction);
            // Records already marked local are skipped, so the copy and save below run at most
            // once per bundled file until that mark changes.
            if (lr != null && lr.isLocal()) {
                continue;
            }

            boolean defaultLang = StringUtil.sameIgnoreCase(locale, KeyboardDefaults.Layouts.DEFAULT);

            // Matches the default layout key, the full device locale key or the device language
            // key, so both "FR_CA" and "FR" count for a French-Canada device.
            boolean matches = defaultLang || StringUtil.sameIgnoreCase(locale, currentLangKey) || StringUtil.sameIgnoreCase(locale, currentLangKey2);

            if (matches) {
                // copy file to local
                String localPath = getLanguageDir(languageId);
                File file = new File(localPath);
                File tmpFile = new File(file.getPath() + ".tmp");
                long size = 0;
                // An existing file is not copied again and size stays 0. The copy goes to a ".tmp"
                // file first and is renamed after, so the final path never holds a half-copied
                // file.
                if (!file.exists()) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = assets.open(inAssetsPath);
                        fos = new FileOutputStream(tmpFile);

                        size = IoUtil.copy(is, fos, 32768);

                        tmpFile.renameTo(file);

                        logger.info("initLocalLanguagePackages copy file:" + inAssetsPath);
                    } finally {
                        IoUtil.closeQuietly(is);
                        IoUtil.closeQuietly(fos);
                    }
                }

                // The package path names the asset itself, not the copied file.
                String path = "assets://" + inAssetsPath;

                LanguagePackage pkg = new LanguagePackage("0", path, languageId, size, System.currentTimeMillis(), 0);

                LanguageInfo li = new LanguageInfo(0, locale, KeyboardDefaults.Layouts.forLanguage(locale), Modes.KeyboardModes.defaultMode(), 0, pkg);

                Vector<LanguageInfo> languages = new Vector<>(1);

                languages.add(li);

                LanguageRecordUtil.saveRecords(dbUtils, languages, languageList, LanguageInfo.class, LanguageRecord.class, matches);

                logger.info("initLocalLanguagePackages updateRecordList:" + toJson(li));

                // Queried again so the lookup below sees the row just saved.
                languageList = LanguageRecordUtil.queryAll(dbUtils, LanguageRecord.class);

                lr = CollectionUtil.find(languageList, locale, keyFunction);
                if (lr != null) {

                    if (matches) {
                        lr.setChecked(true);
                    }
                    lr.setLocalPath(dbUtils, getLanguageDir(lr.getMd5()));

                    logger.info("initLocalLanguagePackages onPackageDownloadSuccess:" + toJson(lr));
                }
            }
        }

        Map<String, String> swypes = new HashMap<>();


        // Swype archives under "langs/swype" use the same "<name>--<locale>" naming and are keyed
        // by StringUtil.toKey of the locale part.
        for (String assetFile : assets.list("langs/swype")) {
            if (StringUtil.isEmpty(assetFile))
                continue;

            String[] parts = assetFile.split("--");

            if (parts == null || parts.length < 2) {
                continue;
            }

            String locale = StringUtil.toKey(parts[1]);
            String inAssetsPath = "langs/swype/" + assetFile;
            // The unpacked target is named after the whole asset file name; an existing target is
            // registered without unpacking again.
            String localPath = getSwypeDir(context, assetFile);

            File file = new File(localPath);

            if (file.exists()) {
                swypes.put(locale, localPath);
                continue;
            }


            File tempFile = new File(localPath + ".tmp");
            InputStream is = null;
            try {
                // A stale temporary file is removed first, and unpacking goes to it before the
                // rename, so a failed unpack is logged, skipped and leaves no final path.
                if (tempFile.exists()) {
                    FileUtil.delete(tempFile);
                }

                is = assets.open(inAssetsPath);

                ZipUtil.unzip(is, tempFile);

                tempFile.renameTo(file);

                swypes.put(locale, localPath);
            } catch (Exception e) {
                logger.warn("unzip swype: ", e);
            } finally {
                IoUtil.closeQuietly(is);
            }
        }

        // The new map replaces the old one in one assignment, so readers see either the old or the
        // complete new set.
        swypePaths = swypes;
    }

    /**
     * Acts only on tablets or large screens with a non-empty list and a known locale. When the
     * device locale maps to a record that is not yet downloaded, that record's download is
     * started.
     */
    public void onConfigChanged(Configuration newConfig) {
        if (languageList == null || languageList.size() == 0 || newConfig == null || newConfig.locale == null
                || !(DeviceUtil.isTablet(this.context) || DeviceUtil.isLargeScreen(this.context))) {
            return;
        }

        Locale locale = newConfig.locale;
        // Example: a device locale fr_FR gives "FR_FR"; an empty locale string or the default
        // layout key stops here.
        String lang = TextUtils.isEmpty(locale.toString()) ? KeyboardDefaults.Layouts.DEFAULT : locale.toString().toUpperCase(Locale.US);

        if (TextUtils.equals(lang, KeyboardDefaults.Layouts.DEFAULT)) {
            logger.info("onConfigOrNetChange: Lang is default:" + locale);
            return;
        }

        List<LanguageRecord> allLang = getLanguages();


        // Record ids go through regionLocaleMap, so a record with id "FR" is compared as "FR_FR"
        // and found for a fr_FR device.
        LanguageRecord found = CollectionUtil.find(allLang, lang, new CollectionUtil.KeyFunction<LanguageRecord, String>() {
            @Override
            public String key(LanguageRecord languageRecord) {
                if (languageRecord == null)
                    return null;
                return regionLocaleMap.get(languageRecord.getId()) == null ? languageRecord.getId() : regionLocaleMap.get(languageRecord.getId());
            }
        });


        // Fallback: compare each record's lang with the upper-cased device language, such as "FR".
        if (found == null) {
            found = CollectionUtil.find(allLang, TextUtils.isEmpty(locale.getLanguage()) ? KeyboardDefaults.Layouts.DEFAULT : locale.getLanguage().toUpperCase(Locale.US)
                    , new CollectionUtil.KeyFunction<LanguageRecord, String>() {
                        @Override
                        public String key(LanguageRecord languageRecord) {
                            return languageRecord.getLang();
                        }
                    });
        }

        if (found != null && !found.isDownloaded()) {
            logger.info("onConfigOrNetChange: Lang start downloading:" + locale);
            getInstance().loadLanguageDefault(found.getId());
        } else {
            logger.info("onConfigOrNetChange: Lang is not support or downloaded:" + locale);
        }
    }

    /**
     * Returns a new sorted list and leaves the input unchanged; null gives null. Records whose
     * language and country match the device locale come first, then same language, then same
     * country, then languages that appear earlier in the input.
     */
    public static List<LanguageRecord> sortByPriority(List<LanguageRecord> languages) {
        if (languages == null)
            return null;

        List<LanguageRecord> sorted = new ArrayList<>();
        sorted.addAll(languages);

        Locale currentLc = Locale.getDefault();

        if (currentLc != null) {
            String toLang = StringUtil.clean(currentLc.getLanguage());
            String toCountry = StringUtil.clean(currentLc.getCountry());

            // key by lc, value by idx
            Map<String, Long> countdownMap = new HashMap<>();
            // Countdown of each record: with 3 records, the first gets 2 and the last gets 0.
            Map<LanguageRecord, Long> recordCountdownMap = new HashMap<>();

            for (LanguageRecord lr : languages) {
                if (lr == null)
                    continue;

                long idx = languages.size() - languages.indexOf(lr) - 1;

                recordCountdownMap.put(lr, idx);

                if (lr.getLang() == null)
                    continue;


                String[] parts = StringUtil.clean(lr.getLang()).split("_");

                if (parts == null || parts.length <= 0)
                    continue;


                String key = parts[0];

                // A language key keeps the countdown of its first record, so all records of that
                // language share the highest one.
                if (!countdownMap.containsKey(key)) {
                    countdownMap.put(key, idx);
                }
            }

            // key by LanguageRecord, value by score
            Map<LanguageRecord, Long> scoreMap = new HashMap<>();


            for (final LanguageRecord lr : languages) {
                if (lr == null)
                    continue;

                if (lr.getLang() == null) {
                    scoreMap.put(lr, 0L);
                    continue;
                }

                String[] parts = StringUtil.clean(lr.getLang()).split("_");

                if (parts == null || parts.length <= 0) {
                    scoreMap.put(lr, 0L);
                    continue;
                }



                String key = parts[0];
                String key1 = parts.length >= 2 ? parts[1] : "";

                Long timesWeight = countdownMap.get(key);
                Long idxWeight = recordCountdownMap.get(key);

                long weight = 0;

                long size = 1000;

                // Tiers weigh 10^12 (language and country), 10^9 (language), 10^6 (country) and
                // countdown x 1000. Example: input [en_US, fr, en_GB] on an en_GB device: en_GB
                // scores 10^12+10^9+10^6+2000, en_US 10^9+2000, fr 1000, giving en_GB, en_US, fr.
                // The tiers stay in order while the countdown stays below 1000.
                weight += (key.equalsIgnoreCase(toLang) && key1.equalsIgnoreCase(toCountry) ? 1 : 0) * size * size * size * size;

                weight += (key.equalsIgnoreCase(toLang) ? 1 : 0) * size * size * size;

                weight += (key1.equalsIgnoreCase(toCountry) ? 1 : 0) * size * size;

                weight += (timesWeight != null ? timesWeight.longValue() : 0) * size;

                scoreMap.put(lr, weight + (idxWeight != null ? idxWeight.longValue() : 0));
            }

            // Higher scores sort first; Collections.sort is stable, so records with equal scores
            // keep their input order.
            Collections.sort(sorted, new Comparator<LanguageRecord>() {
                @Override
                public int compare(LanguageRecord o1, LanguageRecord o2) {

                    long weight1 = scoreMap.get(o1);
                    long weight2 = scoreMap.get(o2);

                    if (weight1 == weight2)
                        return 0;
                    else if (weight1 > weight2)
                        return -1;
                    else
                        return 1;
                }
            });
        }

        return sorted;
    }

    /**
     * Upper-cases with Locale.US so results do not depend on the device language, e.g. "en_us"
     * gives "EN_US"; null stays null.
     */
    static String normalizeKey(String key) {
        return key == null ? null : key.toUpperCase(Locale.US);
    }

    /**
     * Reads languageList without copying it; language must not be null.
     */
    private boolean hasDownloadedLanguage(String language) {
        for (LanguageRecord record : languageList) {
            if (record == null)
                continue;
            if (language.equalsIgnoreCase(record.getLang()) && record.isDownloaded())
                return true;
        }

        return false;
    }

    /**
     * Every known record, sorted by priority; setLanguages replaces it and download success
     * updates it, both under this object's monitor.
     */
    List<LanguageRecord> languageList = new ArrayList<>();

    /**
     * Matches lang against each record's alias from AliasRegistry when it has one, else against
     * its id; null for an empty lang.
     */
    public LanguageRecord findLanguage(final String lang) {
        List<LanguageRecord> records = getLanguages();
        if (records == null || TextUtils.isEmpty(lang))
            return null;
        return CollectionUtil.find(records, lang, new CollectionUtil.KeyFunction<LanguageRecord, String>() {
            @Override
            public String key(LanguageRecord record) {
                return record != null ? (AliasRegistry.aliases().get(record.getId()) == null ? record.getId() : AliasRegistry.aliases().get(record.getId())) : null;
            }
        });
    }


    ////////////// SYNC ///////////////

    private boolean syncing = false;
    /**
     * Sync state kept only for callers: setSyncState writes it, the getters read it, and nothing
     * else here changes it.
     */
    private String syncStatus = "";

    public boolean isSyncing() {
        return syncing;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncState(boolean syncing, String syncStatus) {
        this.syncing = syncing;
        this.syncStatus = syncStatus;
    }
}
