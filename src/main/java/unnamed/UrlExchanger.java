/*
 * Rewrites URLs by rules. exchangeUrl takes a Base64 rule list, either passed in or read from
 * prefs, and decodes it to a JSON array of strings. applyJsonRules tries the rules in order until
 * one's regex matches the URL, and applyRule then adds, replaces or deletes query parameters,
 * filling placeholders with the advertising id, the Android id or their hashes. Each URL has a
 * UrlRule entry in ruleMap, keyed by the URL. It records whether the last rule matched, which id
 * parameter was set, and whether the URL changed. currentUrl tells the rule steps which entry to
 * update.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class UrlExchanger {

    private static final String TAG = UrlExchanger.class.getSimpleName();

    private Context context;

    /**
     * Filled once by GetAdIdTask; rules applied before that task finishes see null.
     */
    private String advertisingId;

    private static volatile UrlExchanger instance;

    //缓存已经加载的KEY
    private LinkedHashMap<String, UrlRule> ruleMap = new LinkedHashMap<String, UrlRule>();

    /**
     * Set at the start of each exchangeUrl call; applyJsonRules and applyRule read it to find the
     * entry whose matched, paramName, type and modified they update.
     */
    private String currentUrl;

    private UrlExchanger(Context context) {
        this.context = context;
        // Looking up the id blocks and is rejected on the main thread, so it runs on TaskExecutor.
        TaskExecutor.getInstance().execute(new GetAdIdTask());
    }

    public static UrlExchanger getInstance(Context context) {
        if (instance == null) {
            synchronized (UrlExchanger.class) {
                if (instance == null) {
                    instance = new UrlExchanger(context);
                }
            }
        }
        return instance;
    }

    /**
     * 添加待转化url到ruleMap中
     *
     * @param key  待转化url
     * @param rule 转化规则
     */
    private synchronized void putRule(String key, UrlRule rule) {
        // The check uses key but the entry is stored under rule.url; exchangeUrl passes the same
        // string for both, and an existing entry is kept.
        if (!ruleMap.containsKey(key)) {
            ruleMap.put(rule.url, rule);
        }
    }

    /**
     * 获取待转化Url的转化规则对象
     *
     * @param key 待转化url
     * @return 转化url的规则对象
     */
    private synchronized UrlRule getRule(String key) {
        if (ruleMap != null && ruleMap.containsKey(key)) {
            return ruleMap.get(key);
        }
        return null;
    }

    /***
     * 根据相关输入参数转化当前url
     * @param url 需要转化的url
     * @param exgBuildRule 转化规则，如果为空则使用本地保存的转化规则
     * @return 转化后的url
     */
    public final String exchangeUrl(String url, String exgBuildRule) {
        // Any exception returns url as it stood at that point, which is the input unless rule
        // application had already returned a new value.
        try {
            if (!TextUtils.isEmpty(url)) {
                currentUrl = url;
                ArrayList<String> list = new ArrayList<>();
                //先把待转化url放入ruleMap中
                putRule(url, new UrlRule("", "", "", list, url));
                // A URL seen before keeps its UrlRule, so its match from the last call is cleared.
                getRule(url).matched = false;
                String json;
                // A rule passed in is decoded with decodeBase64 and a stored one with
                // decodeBase64Url; when neither exists the URL comes back unchanged.
                if (TextUtils.isEmpty(exgBuildRule)) {
                    String exg = PrefsStore.getExg(context);
                    if (TextUtils.isEmpty(exg)) {
                        return url;
                    }
                    json = HashUtils.decodeBase64Url(exg);
                } else {
                    json = HashUtils.decodeBase64(exgBuildRule);
                }
                // An empty decode result leaves the URL unchanged.
                if (!TextUtils.isEmpty(json)) {
                    //本地通过规则解析转化url
                    url = applyJsonRules(url, json);
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * 根据给的的规则转化当前url
     *
     * @return 转化好的url
     */
    private String applyJsonRules(String url, String json) {
        // Every rule starts from the original URL, not from the previous rule's result. For
        // example, with rules R1 and R2 where only R2's pattern matches the whole URL, R1 leaves
        // matched false and R2's rewrite is returned. A non-string element throws, is logged, and
        // the original URL is returned.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String linkUrl = applyRule(url, (String) jsonArray.get(i));
                // matched is reset by each applyRule call, so it reflects only the rule just
                // tried.
                if (getRule(currentUrl).matched) {
                    //验证匹配当前的链接则使用当前转化好的链接
                    url = linkUrl;
                    return url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(TAG, "解析失败:" + e.getMessage());
        }
        return url;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private String applyRule(String url, String rule) {
        String gaidUrl = url;
        try {
            // A rule without "@" is skipped and leaves matched unchanged.
            if (TextUtils.isEmpty(rule) || !rule.contains("@")) {
                return url;
            }
            String[] split = rule.split("@");
            if (split != null && split.length > 0) {
                //判断时候匹配
                String hostname = split[0];
                //验证当前链接是否匹配链接规则
                UrlRule matchRule = getRule(currentUrl);
                if (matchRule != null) {
                    // String.matches needs the whole URL to match the pattern; a match on only
                    // part of the URL is not enough.
                    matchRule.matched = url.matches(hostname);
                    if (!matchRule.matched) {
                        return url;
                    }
                } else {
                    return url;
                }
                // Here url equals currentUrl, so this finds the entry exchangeUrl stored under
                // that URL.
                UrlRule urlRule = ruleMap.get(url);
                if (urlRule.keys != null && urlRule.keys.size() > 0) {
                    //清空KEY的数组
                    urlRule.keys.clear();
                }
                urlRule.hostname = hostname;
                //遍历split，找出匹配的规则，然后相互转化
                for (int i = 1; i < split.length; i++) {
                    String part = split[i];
                    // Parts without "=" are ignored; split keeps only the text between the first
                    // and second "=" as the value, so "a=b=c" gives key "a" and value "b".
                    if (part.contains("=")) {
                        //找到需要转化的KEY
                        String[] pair = part.split("=");
                        //匹配KEY
                        String regionKey = pair[0];
                        String value = "";
                        if (pair.length > 1) {
                            //已有KEY和需要转化的键
                            value = pair[1];
                        }
                        // The URL is parsed again for each part, so keys added by earlier parts
                        // are seen; names are appended to keys each time, so the list may hold
                        // duplicates.
                        Uri uri = Uri.parse(gaidUrl);
                        String queryParameter = uri.getQueryParameter(regionKey);
                        for (String key : uri.getQueryParameterNames()) {
                            urlRule.keys.add(key);
                        }
                        //判断待转化的URL中是否含有需要转化的KEY以及键所对应的值
                        String valueToReplace;
                        // An empty key or value leaves valueToReplace empty, so the key is added
                        // or set with no value.
                        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(regionKey)) {
                            valueToReplace = "";
                            //转化干扰码
                            UrlRule currentRule = getRule(currentUrl);
                            if (currentRule != null) {
                                // The gaid placeholders always set paramName and type, while the
                                // aid placeholders set them only when paramName is still empty, so
                                // a gaid mapping overrides an aid mapping.
                                if (value.equals("{gaid}")) {
                                    //转化GAID
                                    valueToReplace = StringUtil.toSafeString(advertisingId);
                                    currentRule.paramName = regionKey;
                                    currentRule.type = "gaid";
                                } else if (value.equals("{aid}")) {
                                    //转化AID
                                    valueToReplace = HashUtils.getAndroidId(context);
                                    if (TextUtils.isEmpty(currentRule.paramName)) {
                                        currentRule.paramName = regionKey;
                                        currentRule.type = "anid";
                                    }
                                } else if (value.equals("{gaid_md5}")) {
                                    valueToReplace = HashUtils.md5(advertisingId);
                                    currentRule.paramName = regionKey + "_md5";
                                    currentRule.type = "gaid";
                                } else if (value.equals("{gaid_sha1}")) {
                                    valueToReplace = HashUtils.sha1(advertisingId);
                                    currentRule.type = "gaid";
                                    currentRule.paramName = regionKey + "_sha1";
                                } else if (value.equals("{aid_md5}")) {
                                    valueToReplace = HashUtils.md5(HashUtils.getAndroidId(context));
                                    if (TextUtils.isEmpty(currentRule.paramName)) {
                                        currentRule.paramName = regionKey + "_md5";
                                        currentRule.type = "anid";
                                    }
                                } else if (value.equals("{aid_sha1}")) {
                                    valueToReplace = HashUtils.sha1(HashUtils.getAndroidId(context));
                                    if (TextUtils.isEmpty(currentRule.paramName)) {
                                        currentRule.paramName = regionKey + "_sha1";
                                        currentRule.type = "anid";
                                    }
                                } else if (value.equals("{null}")) {
                                    // "{null}" marks the key for the removal step below.
                                    valueToReplace = "delete";
                                } else {
                                    //其他值原样使用
                                    valueToReplace = value;
                                }
                            }
                        } else {
                            valueToReplace = "";
                        }
                        // New keys are appended with a leading "&", or "?" when the URL has no query.
                        if (TextUtils.isEmpty(queryParameter) && !containsQueryKey(regionKey, urlRule.keys)) {
                            //如果没有KEY则添加
                            gaidUrl += (gaidUrl.contains("?") ? "&" : "?") + regionKey + "=" + valueToReplace;
                            // Reached when the URL has neither a value for the key nor the key
                            // among its parsed names.
                            UrlRule currentRule = getRule(currentUrl);
                            if (currentRule != null) {
                                currentRule.modified = true;
                            }
                        } else {
                            //如果有KEY则对键所对应的值进行替换
                            if (!TextUtils.isEmpty(gaidUrl) && (!TextUtils.isEmpty(valueToReplace) || !TextUtils.isEmpty(regionKey))) {
                                // Only a whole key after "?" or "&" counts, so "aid" does not match "gaid=".
                                Matcher keyMatch = Pattern.compile("[?&]" + Pattern.quote(regionKey) + "=").matcher(gaidUrl);
                                // For "?x=1&aid=2" and key "aid", the match starts at the "&", so
                                // keyPosition points at "a".
                                int keyPosition = keyMatch.find() ? keyMatch.start() + 1 : -1;
                                if (keyPosition != -1) {
                                    //先截取KEY前面的字符串
                                    StringBuilder sb = new StringBuilder();
                                    // The old value is dropped up to the next "&"; for "?a=1&b=2",
                                    // key "a" and value "9", the result is "?a=9&b=2".
                                    sb.append(gaidUrl.substring(0, keyPosition)).append(regionKey + "=").append(valueToReplace);
                                    int end = gaidUrl.indexOf("&", keyPosition);
                                    // When the key is the last parameter, nothing is added after
                                    // the new value.
                                    if (end != -1) {
                                        //有&符号,截取&之后的字符串,进行拼接
                                        sb.append(gaidUrl.substring(end));
                                        UrlRule currentRule = getRule(currentUrl);
                                        if (currentRule != null) {
                                            currentRule.modified = true;
                                        }
                                    }
                                    gaidUrl = sb.toString();
                                }
                            }
                        }
                        // "key=delete" is removed after "&", and after "?" with the "&" that follows it.
                        if (!TextUtils.isEmpty(valueToReplace) && "delete".equals(valueToReplace)) {
                            //删除KEY
                            String key = regionKey + "=" + "delete";
                            // For example, "?ref=delete&x=1" becomes "?x=1" through the second
                            // replace, and "?x=1&ref=delete" becomes "?x=1" through the first.
                            String deleted = gaidUrl.replace("&" + key, "").replace("?" + key + "&", "?").replace("?" + key, "");
                            if (!deleted.equals(gaidUrl)) {
                                gaidUrl = deleted;
                                UrlRule currentRule = getRule(currentUrl);
                                if (currentRule != null) {
                                    currentRule.modified = true;
                                }
                            }
                        }
                        // The comparison is against the rule's input URL, so modified shows the
                        // total change made by all parts so far.
                        urlRule.modified = !url.equals(gaidUrl);
                    }
                }
                // The caller keeps this result only if matched is still true.
                return gaidUrl;
            }
        } catch (Exception e) {
            //返回异常前已转化的url
            url = gaidUrl;
        }
        // Reached after an exception, returning the partial rewrite, or when the split gives no
        // parts, as for a rule made only of "@" characters.
        return url;
    }

    /**
     * 判断KEY是否存在于集合中
     *
     * @param key 需要转化的KEY
     * @param ids 待转化url中已有的KEY集合
     * @return 集合中是否含有KEY
     */
    private static boolean containsQueryKey(String key, List<String> ids) {
        // An empty key or an empty list gives false.
        if (!TextUtils.isEmpty(key) && ids.size() > 0) {
            String dataKey;
            for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
                dataKey = iterator.next();
                if (key.equals(dataKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs once, off the main thread; the id it stores is what the placeholders read later.
     */
    class GetAdIdTask implements Runnable {

        public GetAdIdTask() {
        }


        @Override
        public void run() {
            advertisingId = AdvertisingIdHelper.getAdvertisingId(context);
        }
    }

}
