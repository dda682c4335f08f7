/*
 * Front end for keyword input. It runs keyword queries, opens clicked packages in the Play Store
 * and reports click and submit events. All working state (scheduler, cached JSON, maps, load task)
 * lives in the InputDataCache singleton, which each method fetches. The constructor initializes
 * that cache, queryInput restarts the report scheduler when needed, and clear saves the timestamp
 * and report maps and stops the scheduler. Each event report wraps the event object in a second
 * object that holds only its SHA-256 hash.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.duapps.ad.input.DuInputData;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 热词服务
 *
 */
public class InputReporter {

    /**
     * Front end for the keyword input feature; working state is held in InputDataCache.
     */
    private static InputReporter instance;

    private Context context;

    /**
     * The Context from the first call is the one kept; Contexts passed to later calls are ignored.
     */
    public static InputReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (InputReporter.class) {
                if (instance == null) {
                    instance = new InputReporter(context);
                }
            }
        }
        return instance;
    }

    InputReporter(Context context) {
        this.context = context;
        // The shared cache is initialized here, so it is initialized once for each reporter
        // instance created.
        InputDataCache.getInstance(context).init();
    }


    /**
     * 释放资源
     */
    public void stop() {
        InputDataCache.getInstance(context).stop();
    }

    /**
     * 根据关键字查询所需要加载的包
     *
     * @param keyword 关键字
     */
    public void queryInput(String keyword, InputDataListener listener) {
        InputDataCache taskManager = InputDataCache.getInstance(context);
        // A sid of 0 means none has been stored, so the query is only logged and the listener is
        // never called; the same holds when canQuery is false.
        if (PrefsStore.getInputJsonSid(taskManager.appContext) == 0) {
            LogUtil.logError("DuInput", "input error:no sid");
        } else if (HashUtils.canQuery(taskManager.appContext)) {
            //定时任务未启动或已关闭时重新启动
            if (taskManager.scheduler != null) {
                // The report timer is recreated with a fresh executor when clear has shut it down
                // or it was never created; both branches run ReportTimerTask every reportTime
                // seconds, starting after one such period.
                if (taskManager.scheduler.isShutdown()) {
                    taskManager.scheduler = Executors.newSingleThreadScheduledExecutor();
                    taskManager.scheduler.scheduleAtFixedRate(taskManager.new ReportTimerTask(),
                            taskManager.reportTime, taskManager.reportTime, TimeUnit.SECONDS);
                }
            } else {
                taskManager.scheduler = Executors.newSingleThreadScheduledExecutor();
                taskManager.scheduler.scheduleAtFixedRate(taskManager.new ReportTimerTask(),
                        taskManager.reportTime, taskManager.reportTime, TimeUnit.SECONDS);
            }
            // The keyword is stored so that a later handleInputClick can report it with the click.
            PrefsStore.setInputKeyWord(taskManager.appContext, keyword);
            // Without cached JSON the data is loaded asynchronously by InputLoadTask; otherwise
            // the cached JSON is searched at once.
            if (TextUtils.isEmpty(taskManager.jsonData)) {
                //没有缓存数据时先加载数据
                if (taskManager.retrieveTask != null && taskManager.retrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // A load that is still running is cancelled without interruption, so only the
                    // task for the newest keyword stays referenced.
                    taskManager.retrieveTask.cancel(false);
                    taskManager.retrieveTask = null;
                }
                taskManager.retrieveTask = new InputLoadTask(taskManager, keyword, listener);
                taskManager.retrieveTask.execute(new Void[0]);
            } else {
                taskManager.queryInput(keyword, taskManager.jsonData, listener);
            }
        }
    }

    /**
     * 根据关键字点击下载
     *
     * @param data 关键字所对应的包
     */
    public void handleInputClick(DuInputData data) {
        InputDataCache taskManager = InputDataCache.getInstance(context);
        if (PrefsStore.getInputJsonSid(taskManager.appContext) == 0) {
            LogUtil.logError("DuInput", "error:no sid");
        } else if (data == null) {
            LogUtil.logError("DuInput", "error:no data");
        } else if (!TextUtils.isEmpty(data.getPkg())) {
            Context appContext = taskManager.appContext;
            String keyword = PrefsStore.getInputKeyWord(taskManager.appContext);
            if (data != null) {
                String pkg = data.getPkg();
                if (!TextUtils.isEmpty(pkg)) {
                    // This plain Play Store details URL is used if MarketUriBuilder throws.
                    String marketUrl = "https://play.google.com/store/apps/details?id=" + pkg;
                    Uri uri = Uri.parse(marketUrl);
                    try {
                        uri = MarketUriBuilder.build(pkg, marketUrl);
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is limited to the Play Store app, so if that app is missing
                    // startActivity throws and the catch below swallows it.
                    intent.setPackage("com.android.vending");
                    try {
                        String clickPkg = data.getPkg();
                        String title = data.getTitle();
                        int sid = PrefsStore.getInputJsonSid(appContext);
                        // Click events are reported only when the stored log priority is at least
                        // 1.
                        if (1 <= PrefsStore.getLogPriority(appContext)) {
                            try {
                                EventReporter reporter = EventReporter.getInstance(appContext);
                                JSONStringer content = new JSONStringer()
                                        .object()
                                        .key("key").value("input_click")
                                        .key("input_keyword").value(keyword)
                                        .key("input_pkg").value(clickPkg)
                                        .key("input_title").value(title)
                                        .key("sid").value(sid)
                                        .key("ts").value(System.currentTimeMillis())
                                        .endObject();
                                // The report sends only the SHA-256 of the serialized click object
                                // under "end", with "jm" as its key.
                                JSONStringer encoded = new JSONStringer()
                                        .object()
                                        .key("key").value("jm")
                                        .key("end").value(HashUtils.sha256(content.toString()));
                                encoded.endObject();
                                reporter.report("input", encoded.toString(), 1);
                            } catch (JSONException e) {
                            }
                        }
                        // The click is reported before the store opens; a JSON failure skips the
                        // report but not the launch.
                        appContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
            // When getInputToTcpi is 0, a "tcpi" request for the package is sent, throttled per
            // package by the timestamps in whiteTimeMap.
            if (PrefsStore.getInputToTcpi(taskManager.appContext) == 0) {
                String pkg = data.getPkg();
                if (!TextUtils.isEmpty(pkg) && taskManager.whiteTimeMap != null) {
                    if (taskManager.whiteTimeMap.containsKey(pkg)) {
                        String lastTimeStr = taskManager.whiteTimeMap.get(pkg);
                        long currentTimeMillis = System.currentTimeMillis();
                        long lastTime;
                        try {
                            // An unparsable stored time is replaced with the current time, so the
                            // elapsed time computed below is 0.
                            lastTime = Long.parseLong(lastTimeStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            taskManager.whiteTimeMap.put(pkg, String.valueOf(currentTimeMillis));
                            lastTime = currentTimeMillis;
                        }
                        //超过间隔时间才重新请求
                        if (currentTimeMillis - lastTime > PrefsStore.getInputWhiteTime(taskManager.appContext)) {
                            ConfigLoader.getInstance(taskManager.appContext).requestInputs(
                                    PrefsStore.getInputJsonSid(taskManager.appContext), taskManager.noOpListener, pkg,
                                    "tcpi", taskManager.whiteTimeMap, null);
                        }
                    } else {
                        // A package with no stored time is requested at once; whiteTimeMap is
                        // passed along with the request.
                        ConfigLoader.getInstance(taskManager.appContext).requestInputs(
                                PrefsStore.getInputJsonSid(taskManager.appContext), taskManager.noOpListener, pkg,
                                "tcpi", taskManager.whiteTimeMap, null);
                    }
                }
            }
        }
    }

    /***
     * 上报点击搜索结果事件
     * @param key 上报的关键字
     * @param pkg 上报的包名
     */
    public void reportSubmit(String key, String pkg) {
        // An empty key sends no report; pkg is written as given, even when null.
        if (!TextUtils.isEmpty(key)) {
            // The cache's appContext is used here rather than the stored field context.
            Context context = InputDataCache.getInstance(this.context).appContext;
            if (1 <= PrefsStore.getLogPriority(context)) {
                EventReporter reporter = EventReporter.getInstance(context);
                try {
                    JSONStringer content = new JSONStringer()
                            .object()
                            .key("key").value("input_submit")
                            .key("input_submit_keyword").value(key)
                            .key("input_submit_pkg").value(pkg)
                            .key("sid").value(PrefsStore.getInputJsonSid(context))
                            .key("ts").value(System.currentTimeMillis())
                            .endObject();
                    content = new JSONStringer()
                            .object()
                            .key("key").value("jm")
                            .key("end").value(HashUtils.sha256(content.toString()));
                    content.endObject();
                    reporter.report("input", content.toString(), 1);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * 清空资源
     */
    public void clear() {
        InputDataCache taskManager = InputDataCache.getInstance(context);
        //保存时间戳
        new WhiteMapSaveTask(taskManager, taskManager.whiteTimeMap).execute(new Void[0]);
        if (taskManager.scheduler != null) {
            taskManager.scheduler.shutdown();
            taskManager.scheduler = null;
        }
        //保存ref所需要的包
        new ReportMapSaveTask(taskManager, taskManager.reportKeyPkgMap).execute(new Void[0]);
        // Only unmatchedKeys is emptied; the two saved maps stay in memory.
        if (taskManager.unmatchedKeys != null && taskManager.unmatchedKeys.size() > 0) {
            taskManager.unmatchedKeys.clear();
        }
    }

}
