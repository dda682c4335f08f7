/*
 * Matches a typed keyword against a keyword-to-package table and queues every hit for a batched
 * report. queryInput gets the table through loadInputMap, which parses it once into inputMap and
 * pages it into AdCache. The lowercased keyword is looked up there, and buildInputDataList turns
 * the value into items that go to matchInputList for the listener and to reportInputList and
 * reportKeyPkgMap for reporting. Misses are reported at once through EventReporter. checkReport,
 * run through ReportTimerTask, calls reportInputs once the newest queued item is old enough;
 * reportInputs then sends one event and clears the queue in memory and in AdCache.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.duapps.ad.input.DuInputData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputDataCache {
    /**
     * The one instance handed out by getInstance; every task and caller shares the state below
     * through it.
     */
    private static InputDataCache instance;
    /**
     * Filled by the background task in init; while it is still empty, each init call starts
     * another fetch.
     */
    static String advertisingId;
    public Context appContext;
    /**
     * Not created in this class; stop shuts it down and drops the reference.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Keyword to a comma-separated "pkg:title" list, parsed by loadInputMap and reused while
     * non-empty; stop sets it back to null.
     */
    private Map<String, String> inputMap;
    /**
     * Holds the page text rebuilt by InputLoadTask, or "" when too little was stored; stop clears
     * it.
     */
    public String jsonData;
    /**
     * Matches from the latest lookup; queryInput reuses them for keywords longer than
     * getInputMaxLength instead of looking them up again.
     */
    private List<DuInputData> matchInputList;
    /**
     * Only read by stop, which cancels it when running and then clears it.
     */
    public BackgroundTask<Void, Void, String> retrieveTask;
    public long reportTime = 60L;
    /**
     * Package name to the time, in milliseconds as a string, when it was last sent by
     * requestPackageInputs; init replaces it with the "json_white" entry.
     */
    public ConcurrentHashMap<String, String> whiteTimeMap = new ConcurrentHashMap<>();
    /**
     * Keyword to the last item matched for it; checkReport reads the times to decide when to
     * report, and reportInputs reads the keys as the reported keywords.
     */
    public ConcurrentHashMap<String, DuInputData> reportKeyPkgMap = new ConcurrentHashMap<>();
    /**
     * Passed to requestInputs so that request's callbacks are dropped.
     */
    public NoOpListener noOpListener = new NoOpListener();
    /**
     * Every item matched since the last report, duplicates included; reportInputs builds the
     * package and title lists from it.
     */
    List<DuInputData> reportInputList = Collections.synchronizedList(new ArrayList<DuInputData>());
    /**
     * Keywords whose miss has been reported for the current data version.
     */
    public List<String> unmatchedKeys = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Every callback is empty, so calls given this listener produce no follow-up work.
     */
    final class NoOpListener implements EventListener {
        @Override
        public final void onDone() {
        }

        @Override
        public final void onEvent(int code, Object data) {
        }

        @Override
        public final void onMessage(int code, String message) {
        }
    }

    /**
     * Runnable wrapper so checkReport can be handed to an executor.
     */
    public final class ReportTimerTask implements Runnable {
        @Override
        public final void run() {
            InputDataCache.checkReport(InputDataCache.this);
        }
    }

    /**
     * Splits value on commas and each item on colons, using the first part as pkg and the second
     * as title, with the typed input and the current time. Returns null if input or value is
     * empty, and an empty list when no item qualifies. Example: input "cam", value "a.b:Cam,x,:y"
     * gives one item (pkg "a.b", title "Cam"); "x" has no colon and ":y" has an empty pkg. A title
     * is cut at a second colon, so "p:a:b" gives title "a".
     */
    static List<DuInputData> buildInputDataList(String input, String value) {
        List<DuInputData> list;
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(input)) {
            list = new ArrayList<>();
            String[] items = value.split(",");
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (!TextUtils.isEmpty(item) && item.contains(":")) {
                        String[] parts = item.split(":");
                        if (parts != null && parts.length > 1) {
                            String pkg = parts[0];
                            String detail = parts[1];
                            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(detail)) {
                                DuInputData duInputData = new DuInputData();
                                duInputData.setInput(input);
                                duInputData.setPkg(pkg);
                                duInputData.setTitle(detail);
                                duInputData.setTime(System.currentTimeMillis());
                                list.add(duInputData);
                            }
                        }
                    }
                }
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Picks the reportKeyPkgMap entry with the latest time. It then reports pending inputs only
     * if that entry is older than getInputReportDelay and the network is up, so every fresh input
     * postpones the report. On equal values the entry iterated last wins, and the map gives no
     * fixed order.
     */
    static void checkReport(InputDataCache inputDataCache) {
        String latestKey = null;
        if (inputDataCache.reportKeyPkgMap != null && inputDataCache.reportKeyPkgMap.size() > 0) {
            long latestTime = 0L;
            for (Map.Entry<String, DuInputData> entry : inputDataCache.reportKeyPkgMap.entrySet()) {
                String key = entry.getKey();
                DuInputData value;
                if (!TextUtils.isEmpty(key) && (value = entry.getValue()) != null && value.getTime() >= latestTime) {
                    latestTime = value.getTime();
                    latestKey = key;
                }
            }
        }
        if (!TextUtils.isEmpty(latestKey) && inputDataCache.reportKeyPkgMap != null && inputDataCache.reportKeyPkgMap.size() > 0) {
            DuInputData duInputData = inputDataCache.reportKeyPkgMap.get(latestKey);
            if (duInputData != null) {
                // Only the newest entry is compared: with a delay of 30000 ms and the newest entry
                // 20000 ms old, nothing is sent and the queue waits for a later run.
                if (System.currentTimeMillis() - duInputData.getTime() > PrefsStore.getInputReportDelay(inputDataCache.appContext) && NetworkUtil.isNetworkAvailable(inputDataCache.appContext)) {
                    inputDataCache.reportInputs();
                }
            }
        }
    }

    /**
     * Sorts the packages of the matched items by whiteTimeMap: packages absent from it go into
     * newPkgs, packages whose stored time is older than getInputWhiteTime go into whitePkgs, and
     * fresh ones are skipped. A request is made only while handling the last list item, and it
     * carries the string built by the branch that item takes; if the last item is null or fresh,
     * no request is made. The full list and whiteTimeMap are passed along with it.
     */
    static void requestPackageInputs(InputDataCache inputDataCache, List list) {
        String newPkgs = "";
        String whitePkgs = "";
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            DuInputData duInputData = (DuInputData) list.get(i);
            if (duInputData != null) {
                String pkg = duInputData.getPkg();
                if (inputDataCache.whiteTimeMap.containsKey(pkg)) {
                    String timestamp = inputDataCache.whiteTimeMap.get(pkg);
                    long lastTime;
                    try {
                        lastTime = Long.parseLong(timestamp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // An unreadable stored time is replaced with now and saved, so this check
                        // sees an age of about zero.
                        lastTime = System.currentTimeMillis();
                        inputDataCache.whiteTimeMap.put(pkg, String.valueOf(lastTime));
                    }
                    if (currentTimeMillis - lastTime > PrefsStore.getInputWhiteTime(inputDataCache.appContext)) {
                        if (!TextUtils.isEmpty(whitePkgs)) {
                            whitePkgs = whitePkgs + "," + pkg;
                        } else {
                            whitePkgs = whitePkgs + pkg;
                        }
                        if (i == list.size() - 1) {
                            ConfigLoader.getInstance(inputDataCache.appContext).requestInputs(PrefsStore.getInputJsonSid(inputDataCache.appContext), inputDataCache.noOpListener, whitePkgs, "ttsin", inputDataCache.whiteTimeMap, list);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(newPkgs)) {
                        newPkgs = newPkgs + "," + duInputData.getPkg();
                    } else {
                        newPkgs = newPkgs + duInputData.getPkg();
                    }
                    if (i == list.size() - 1) {
                        ConfigLoader.getInstance(inputDataCache.appContext).requestInputs(PrefsStore.getInputJsonSid(inputDataCache.appContext), inputDataCache.noOpListener, newPkgs, "ttsin", inputDataCache.whiteTimeMap, list);
                    }
                }
            }
        }
    }

    /**
     * Only keeps the context; loading starts in init and in loadInputMap.
     */
    private InputDataCache(Context context) {
        try {
            this.appContext = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first caller's context is kept for good; context arguments on later calls are ignored.
     */
    public static InputDataCache getInstance(Context context) {
        if (instance == null) {
            synchronized (InputDataCache.class) {
                if (instance == null) {
                    instance = new InputDataCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Three independent jobs. The advertising ID is fetched once per process into the static
     * advertisingId. whiteTimeMap and the report state are reloaded from AdCache in two background
     * tasks. A report is attempted right away when the network is available, without waiting for
     * those loads.
     */
    public final void init() {
        if (TextUtils.isEmpty(advertisingId)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public final void run() {
                    InputDataCache.advertisingId = AdvertisingIdHelper.getAdvertisingId(InputDataCache.this.appContext);
                }
            });
        }
        new BackgroundTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // The stored text has the form "pkg:time,pkg:time", as parsed by getWhiteList;
                // when it is empty the current map is kept.
                String whiteJson = AdCache.getInstance(InputDataCache.this.appContext).loadEntry("json_white").data;
                if (!TextUtils.isEmpty(whiteJson)) {
                    if (InputDataCache.this.whiteTimeMap != null) {
                        InputDataCache.this.whiteTimeMap.clear();
                    }
                    // The field is pointed at a new map, so a reference to the old map that was
                    // taken earlier sees it emptied by the clear above.
                    InputDataCache.this.whiteTimeMap = InputDataCache.getWhiteList(whiteJson);
                }
                return InputDataCache.this.whiteTimeMap;
            }

            @Override
            protected final void onCancelled() {
                LogUtil.logError("DX-Toolbox", "input_initWhiteTimeDatas_onPreExecute");
            }

            @Override
            protected final void onPreExecute() {
            }

            @Override
            protected final void onPostExecute(Object result) {
            }
        }.execute(new Void[0]);
        new BackgroundTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // Entries are separated by "@f@", each as "key:input,pkg,title,time", as parsed by
                // getReportKeyPkg.
                String reportJson = AdCache.getInstance(InputDataCache.this.appContext).loadEntry("json_report_key_pkg").data;
                if (!TextUtils.isEmpty(reportJson)) {
                    if (InputDataCache.this.reportKeyPkgMap != null) {
                        InputDataCache.this.reportKeyPkgMap.clear();
                    }
                    InputDataCache.this.reportKeyPkgMap = InputDataCache.getReportKeyPkg(reportJson);
                    if (InputDataCache.this.reportKeyPkgMap != null && InputDataCache.this.reportKeyPkgMap.size() > 0) {
                        for (Map.Entry<String, DuInputData> entry : InputDataCache.this.reportKeyPkgMap.entrySet()) {
                            // The restored items are appended to the queue, but if the list entry
                            // below is non-empty the queue is replaced and these appended items
                            // are dropped with it.
                            InputDataCache.this.reportInputList.add(entry.getValue());
                        }
                    }
                }
                String listJson = AdCache.getInstance(InputDataCache.this.appContext).loadEntry("json_report_key_pkg_list").data;
                if (!TextUtils.isEmpty(listJson)) {
                    if (InputDataCache.this.reportInputList != null) {
                        InputDataCache.this.reportInputList.clear();
                    }
                    // getReportList never returns null, so the field stays non-null here.
                    InputDataCache.this.reportInputList = InputDataCache.getReportList(listJson);
                }
                return InputDataCache.this.reportKeyPkgMap;
            }

            @Override
            protected final void onCancelled() {
            }

            @Override
            protected final void onPreExecute() {
            }

            @Override
            protected final void onPostExecute(Object result) {
            }
        }.execute(new Void[0]);
        if (NetworkUtil.isNetworkAvailable(this.appContext)) {
            // reportInputs sends nothing unless it finds at least one keyword and one package, so
            // an empty queue is left as it is.
            reportInputs();
        }
    }

    /**
     * Cancels a running load, shuts the report scheduler and drops the in-memory keyword data, so
     * the next query reloads it from the pages.
     */
    public final void stop() {
        if (retrieveTask != null && retrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
            retrieveTask.cancel(false);
        }
        retrieveTask = null;
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        jsonData = null;
        inputMap = null;
        // With the previous matches gone, a long keyword after stop gets a fresh lookup instead of
        // reusing old results.
        matchInputList = null;
    }

    /**
     * Expects {"datas":{"list":[{key:value},...]}}. Returns null when json is empty, cannot be
     * parsed or has no "datas"; otherwise returns the map from parseJsonList, which can be empty.
     */
    private synchronized Map<String, String> parseInputJson(String json) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("datas")) {
                    map = parseJsonList(jsonObject.getJSONObject("datas"), "list");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Each array element may hold several keys, all of which are copied; a key seen again later
     * overwrites the earlier value, and empty keys or values are skipped. An error stops the loop,
     * but the entries added before it are still returned.
     */
    private static Map<String, String> parseJsonList(JSONObject jsonObject, String name) {
        ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(name);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    if (!TextUtils.isEmpty(next)) {
                        String string = item.getString(next);
                        if (!TextUtils.isEmpty(string)) {
                            concurrentHashMap.put(next, string);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return concurrentHashMap;
    }

    /**
     * Parses "pkg:time" pairs separated by commas into a non-null map; pairs with an empty package
     * or time are skipped. Example: "a:100,b:x" gives a to "100" and b to the current time, since
     * "x" is not a number.
     */
    static ConcurrentHashMap<String, String> getWhiteList(String text) {
        long timestamp;
        ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(text)) {
            String[] items = text.split(",");
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (!TextUtils.isEmpty(item) && item.contains(":")) {
                        String[] parts = item.split(":");
                        if (parts != null && parts.length > 1) {
                            String pkg = parts[0];
                            String time = parts[1];
                            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(time)) {
                                try {
                                    timestamp = Long.parseLong(time);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    timestamp = System.currentTimeMillis();
                                }
                                concurrentHashMap.put(pkg, String.valueOf(timestamp));
                            }
                        }
                    }
                }
            }
        }
        return concurrentHashMap;
    }

    static ConcurrentHashMap<String, DuInputData> getReportKeyPkg(String text) {
        ConcurrentHashMap<String, DuInputData> concurrentHashMap = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(text)) {
            String[] items = text.split("@f@");
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (!TextUtils.isEmpty(item) && item.contains(":")) {
                        String[] parts = item.split(":");
                        if (parts != null && parts.length > 1) {
                            String key = parts[0];
                            String value = parts[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                DuInputData duInputData = new DuInputData();
                                if (value.split(",").length > 3) {
                                    duInputData.setInput(value.split(",")[0]);
                                    duInputData.setPkg(value.split(",")[1]);
                                    duInputData.setTitle(value.split(",")[2]);
                                    long timestamp;
                                    try {
                                        timestamp = Long.parseLong(value.split(",")[3]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        timestamp = System.currentTimeMillis();
                                    }
                                    duInputData.setTime(timestamp);
                                    concurrentHashMap.put(key, duInputData);
                                }
                            }
                        }
                    }
                }
            }
        }
        return concurrentHashMap;
    }

    public static List<DuInputData> getReportList(String text) {
        ArrayList<DuInputData> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            String[] items = text.split("@f@");
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (!TextUtils.isEmpty(item) && item.contains(",")) {
                        String[] fields = item.split(",");
                        if (fields != null && fields.length > 3) {
                            long timestamp;
                            try {
                                timestamp = Long.parseLong(fields[3]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                timestamp = System.currentTimeMillis();
                            }
                            arrayList.add(new DuInputData(fields[0], fields[1], fields[2], timestamp));
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * inputMap is parsed once and reused while it is non-empty, so json is ignored on later calls.
     * Each parse also rewrites the paged json entries through saveInputMap. The callback fires
     * only for a non-empty map, so an empty or failed parse never reaches it. The lock covers only
     * starting the task; the work runs inside the task.
     */
    public final synchronized void loadInputMap(final String json, final MapCallback mapCallback) {
        new BackgroundTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                Map map;
                if (InputDataCache.this.inputMap != null && InputDataCache.this.inputMap.size() > 0) {
                    map = InputDataCache.this.inputMap;
                } else {
                    // A null result leaves inputMap null, so the next call parses again;
                    // saveInputMap does nothing for a null or empty map.
                    InputDataCache.this.inputMap = InputDataCache.this.parseInputJson(json);
                    InputDataCache.this.saveInputMap(InputDataCache.this.inputMap);
                    map = InputDataCache.this.inputMap;
                }
                return map;
            }

            @Override
            protected final void onCancelled() {
                LogUtil.logError("DX-Toolbox", "input_onPreExecute");
            }

            @Override
            protected final void onPreExecute() {
            }

            @Override
            protected final void onPostExecute(Object result) {
                // Runs only for a task that was not cancelled; a cancelled load ends in
                // onCancelled and the callback is never called.
                Map map = (Map) result;
                if (map != null && map.size() > 0 && mapCallback != null) {
                    mapCallback.onMapLoaded(map);
                }
            }
        }.execute(new Void[0]);
    }

    private synchronized void saveInputMap(Map<String, String> map) {
        try {
            if (map != null && map.size() > 0) {
                // entries are stored in pages of 500 under the keys json0, json1, ...
                int pageCount = map.size() / 500;
                int remainder = map.size() % 500;
                // The stored count is the number of pages rounded up: 1200 entries store 2 and
                // then 3.
                PrefsStore.setInputJsonPage(this.appContext, pageCount);
                if (remainder > 0) {
                    PrefsStore.setInputJsonPage(this.appContext, pageCount + 1);
                }
                StringBuilder sb = new StringBuilder();
                int index = 0;
                int page = 0;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    index++;
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (index != 1) {
                        sb.append(",");
                    }
                    // Every entry after the first gets a leading comma, even when it opens a new
                    // page, so page 1 starts with ',' and joining the pages end to end in
                    // InputLoadTask gives one valid comma-separated list.
                    sb.append("{\"").append(key).append("\":\"").append(value).append("\"}");
                    // Each 500th entry closes a full page under "json" plus the page index, so
                    // entries 1-500 go to json0 and 501-1000 to json1.
                    if (index % 500 == 0) {
                        AdCache adCache = AdCache.getInstance(this.appContext);
                        AdCache.CacheEntry cacheEntry = adCache.loadEntry("json" + page);
                        cacheEntry.data = sb.toString();
                        cacheEntry.timestamp = System.currentTimeMillis();
                        adCache.saveEntry(cacheEntry);
                        sb.delete(0, sb.length());
                        page++;
                    }
                    // After the last entry, text left in the buffer is written to the page one
                    // below the stored count, with a floor of 0.
                    if (index == map.size() && sb.length() > 0) {
                        AdCache lastPageCache = AdCache.getInstance(this.appContext);
                        // For 1200 entries the 200 left over go to json2, since the count is 3;
                        // for exactly 1000 the buffer is already empty here and nothing more is
                        // written.
                        int inputJsonPage = PrefsStore.getInputJsonPage(this.appContext);
                        if (inputJsonPage - 1 <= 0) {
                            inputJsonPage = 0;
                        } else {
                            inputJsonPage--;
                        }
                        AdCache.CacheEntry lastPageEntry = lastPageCache.loadEntry("json" + inputJsonPage);
                        lastPageEntry.data = sb.toString();
                        lastPageEntry.timestamp = System.currentTimeMillis();
                        lastPageCache.saveEntry(lastPageEntry);
                        sb.delete(0, sb.length());
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and the pages already written stay in AdCache.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when config is empty, and the listener is then never called. Otherwise the
     * lookup runs in the callback from loadInputMap, and the listener receives the matches or
     * null.
     */
    public final void queryInput(final String keyword, String config, final InputDataListener inputDataListener) {
        if (!TextUtils.isEmpty(config)) {
            loadInputMap(config, new MapCallback() {
                @Override
                public final void onMapLoaded(Map<String, String> map) {
                    try {
                        if (map != null && map.size() > 0) {
                            if (!TextUtils.isEmpty(keyword)) {
                                // Input longer than getInputMaxLength keeps the previous matches
                                // without a new lookup. Each match with a non-empty input is given
                                // the new input and queued for reporting. Those
                                // objects are shared with earlier results, so the change shows
                                // there too.
                                if (keyword.length() > PrefsStore.getInputMaxLength(InputDataCache.this.appContext) && InputDataCache.this.matchInputList != null && InputDataCache.this.matchInputList.size() > 0) {
                                    for (DuInputData duInputData : InputDataCache.this.matchInputList) {
                                        if (!TextUtils.isEmpty(duInputData.getInput())) {
                                            duInputData.setInput(keyword);
                                            InputDataCache.this.reportInputList.add(duInputData);
                                            InputDataCache.this.reportKeyPkgMap.put(keyword, duInputData);
                                        }
                                    }
                                    inputDataListener.onDataLoaded(InputDataCache.this.matchInputList);
                                    return;
                                }
                            }
                            // A new list replaces the old matches before the lookup, so on a miss
                            // it stays empty and the listener gets null.
                            InputDataCache.this.matchInputList = new ArrayList<>();
                            if (!TextUtils.isEmpty(keyword)) {
                                // Only the keyword is lowercased; map keys are used exactly as
                                // parsed.
                                String value = map.get(keyword.toLowerCase());
                                if (!TextUtils.isEmpty(value)) {
                                    List<DuInputData> matched = InputDataCache.buildInputDataList(keyword, value);
                                    if (matched != null && matched.size() > 0) {
                                        for (DuInputData matchedData : matched) {
                                            InputDataCache.this.matchInputList.add(matchedData);
                                            InputDataCache.this.reportInputList.add(matchedData);
                                            // reportKeyPkgMap keeps one item per keyword, so the
                                            // last match overwrites the earlier ones while
                                            // reportInputList keeps all of them.
                                            InputDataCache.this.reportKeyPkgMap.put(keyword, matchedData);
                                        }
                                    }
                                } else if (keyword.length() <= PrefsStore.getInputMaxLength(InputDataCache.this.appContext)) {
                                    // unmatchedKeys remembers misses that were already reported.
                                    // It is emptied when the stored empty version differs from the
                                    // local data version, so each miss is reported once per data
                                    // version.
                                    if (PrefsStore.getInputJsonEmptyVersion(InputDataCache.this.appContext) != PrefsStore.getInputJsonDataLocal(InputDataCache.this.appContext) && InputDataCache.this.unmatchedKeys != null && InputDataCache.this.unmatchedKeys.size() > 0) {
                                        InputDataCache.this.unmatchedKeys.clear();
                                    }
                                    if (InputDataCache.this.unmatchedKeys != null) {
                                        if (!InputDataCache.this.unmatchedKeys.contains(keyword)) {
                                            // A type 0 event carries only the keyword, with empty
                                            // package and title fields; saving the local version
                                            // as the empty version prevents clearing the list
                                            // again until the local version changes.
                                            EventReporter.reportInputEvent(InputDataCache.this.appContext, 0, keyword, "", "", PrefsStore.getInputJsonSid(InputDataCache.this.appContext));
                                            PrefsStore.setInputJsonEmptyVersion(InputDataCache.this.appContext, PrefsStore.getInputJsonDataLocal(InputDataCache.this.appContext));
                                            InputDataCache.this.unmatchedKeys.add(keyword);
                                        }
                                    } else {
                                        // With no list to remember misses, every miss is reported.
                                        EventReporter.reportInputEvent(InputDataCache.this.appContext, 0, keyword, "", "", PrefsStore.getInputJsonSid(InputDataCache.this.appContext));
                                        PrefsStore.setInputJsonEmptyVersion(InputDataCache.this.appContext, PrefsStore.getInputJsonDataLocal(InputDataCache.this.appContext));
                                    }
                                }
                            }
                        }
                        if (inputDataListener != null && InputDataCache.this.matchInputList != null && InputDataCache.this.matchInputList.size() > 0) {
                            // Package requests are made only when getInputToTtsin returns 0; the
                            // listener still gets the matches either way.
                            if (PrefsStore.getInputToTtsin(InputDataCache.this.appContext) == 0) {
                                InputDataCache.requestPackageInputs(InputDataCache.this, InputDataCache.this.matchInputList);
                            }
                            inputDataListener.onDataLoaded(InputDataCache.this.matchInputList);
                        } else {
                            inputDataListener.onDataLoaded(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds one type 1 event from the queued keywords, packages and titles, and clears the stored
     * and in-memory queue only after sending it. When nothing is sent, the queue stays in place
     * for the next attempt.
     */
    private synchronized void reportInputs() {
        List<String> keys = new ArrayList<>();
        List<String> uniqueKeys = new ArrayList<>();
        LinkedHashMap<String, Long> pkgMap = new LinkedHashMap<>();
        LinkedHashMap<String, Long> detailMap = new LinkedHashMap<>();
        for (Map.Entry<String, DuInputData> entry : this.reportKeyPkgMap.entrySet()) {
            keys.add(entry.getKey());
        }
        List<DuInputData> sortedList = Collections.synchronizedList(new ArrayList<DuInputData>());
        if (this.reportInputList != null && this.reportInputList.size() > 0) {
            sortedList.addAll(this.reportInputList);
            // Sorted ascending by time. A LinkedHashMap keeps a key's first insertion position,
            // so packages and titles are listed in order of first appearance.
            Collections.sort(sortedList, new Comparator<DuInputData>() {
                @Override
                public final int compare(DuInputData first, DuInputData second) {
                    int result = -1;
                    if (first != null && second != null) {
                        if (first.getTime() > second.getTime()) {
                            result = 1;
                        } else if (first.getTime() == second.getTime()) {
                            result = 0;
                        }
                    }
                    return result;
                }
            });
            for (DuInputData duInputData : sortedList) {
                if (duInputData != null) {
                    // A package or title seen again keeps its first position; only its time is
                    // overwritten, and joinKeys never reads times.
                    pkgMap.put(duInputData.getPkg(), duInputData.getTime());
                    detailMap.put(duInputData.getTitle(), duInputData.getTime());
                }
            }
        }
        // keep only keys that are not contained in another key
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            int count = 0;
            for (int j = 0; j < keys.size(); j++) {
                // Each key contains itself, so a count of 1 means no other key contains it.
                // Example: for "ca", "cam" and "dog", "ca" counts 2 and is dropped, while "cam"
                // and "dog" are kept.
                if (keys.get(j).contains(key)) {
                    count++;
                }
            }
            if (count <= 1) {
                uniqueKeys.add(key);
            }
        }
        // Both lists must be non-empty; otherwise nothing is sent and nothing is cleared.
        if (uniqueKeys.size() > 0 && pkgMap.size() > 0) {
            String keyList = joinList(uniqueKeys);
            String pkgList = joinKeys(pkgMap);
            String detailList = joinKeys(detailMap);
            EventReporter.reportInputEvent(this.appContext, 1, keyList, pkgList, detailList, PrefsStore.getInputJsonSid(this.appContext));
            AdCache adCache = AdCache.getInstance(this.appContext);
            AdCache.CacheEntry cacheEntry = adCache.loadEntry("json_report_key_pkg");
            // Both stored entries are blanked so that init will not restore items that were
            // already reported.
            cacheEntry.data = "";
            cacheEntry.timestamp = System.currentTimeMillis();
            adCache.saveEntry(cacheEntry);
            AdCache listCache = AdCache.getInstance(this.appContext);
            AdCache.CacheEntry listEntry = listCache.loadEntry("json_report_key_pkg_list");
            listEntry.data = "";
            listEntry.timestamp = System.currentTimeMillis();
            listCache.saveEntry(listEntry);
            sortedList.clear();
            this.reportInputList.clear();
            this.reportKeyPkgMap.clear();
        }
    }

    /**
     * Joins the elements with commas and no trailing comma, giving "" for an empty list: [a, b]
     * gives "a,b".
     */
    private static String joinList(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(',');
        }
        return list.isEmpty() ? "" : sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Joins only the keys, in the map's iteration order; for the LinkedHashMap passed in, that is
     * insertion order.
     */
    private static String joinKeys(HashMap<String, Long> hashMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> entry : hashMap.entrySet()) {
            sb.append(entry.getKey()).append(',');
        }
        return hashMap.isEmpty() ? "" : sb.toString().substring(0, sb.toString().length() - 1);
    }
}
