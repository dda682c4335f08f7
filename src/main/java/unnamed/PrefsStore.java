/*
 * Static getters and setters for persisted settings, all kept in the private SharedPreferences
 * file named _toolbox_prefs. Public methods build a key, sometimes a fixed prefix plus a caller's
 * key or plat number, and delegate to private typed helpers for int, long, boolean and string.
 * Writes through these helpers go to NetworkUtil.applyEditor, while setTcppMode calls apply()
 * itself. Getters supply a default when a key is absent, and several turn stored minutes or
 * seconds into milliseconds on read. Some setters skip empty input or write only once, and
 * hasUserConsent keeps its first read in memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {
  private PrefsStore() {
  }

  private static final String TAG = PrefsStore.class.getSimpleName();

  private static final Object LOCK = new Object();

  private static final byte[] KEY_BYTES = new byte[48];

  /**
   * Null means not read yet; once hasUserConsent fills it, nothing in this class resets it.
   */
  private static Boolean userConsent = null;

  /**
   * Each caller key gets its own slot: key "abc" is stored under last_modified_abc, and an unset
   * slot reads as 0.
   */
  public static void setLastModified(Context context, String key, long value) {
    writeLong(context, "last_modified_" + key, value);
  }

  public static long getLastModified(Context context, String key) {
    return readLong(context, "last_modified_" + key, 0L);
  }

  /**
   * Records the current wall-clock time rather than a caller value; getClientPriorityTime returns
   * 0 until this has run once.
   */
  public static void setClientPriorityTime(Context context) {
    writeLong(context, "ls_priotity_client", System.currentTimeMillis());
  }

  public static long getClientPriorityTime(Context context) {
    return readLong(context, "ls_priotity_client", 0);
  }

  public static void setServerPriorityTime(Context context, long time) {
    writeLong(context, "ls_priotity_server", time);
  }

  /**
   * One value per plat, e.g. plat 2 uses priotity_server2, kept apart from the single
   * ls_priotity_server time set by setServerPriorityTime.
   */
  public static long getServerPriority(Context context, int plat) {
    return readLong(context, "priotity_server" + plat, 0);
  }

  public static void setServerPriority(Context context, int plat, long time) {
    writeLong(context, "priotity_server" + plat, time);
  }

  public static long getServerPriorityTime(Context context) {
    return readLong(context, "ls_priotity_server", 0);
  }

  public static void setLogPriority(Context context, int priotity) {
    writeInt(context, "log_priotity", priotity);
  }

  public static int getLogPriority(Context context) {
    // Returns 3 when no level has been stored.
    return readInt(context, "log_priotity", 3);
  }

  /**
   * Null or empty policy is ignored, so it leaves any stored policy for this plat in place instead
   * of clearing it.
   */
  public static void setPriorityPolicy(Context context, int plat, String policy) {
    if (!TextUtils.isEmpty(policy)) {
      writeString(context, "priority_policy_" + plat, policy);
    }
  }

  /**
   * Null or empty values are ignored, so the last non-empty imid stays stored.
   */
  public static void setImid(Context context, String imid) {
    if (!TextUtils.isEmpty(imid)) {
      writeString(context, "imid", imid);
    }
  }

  /**
   * Same file and key that getTcppMode reads.
   */
  public static void setTcppMode(Context context, int mode) {
    context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE).edit()
        .putInt("tcppTctp", mode).apply();
  }

  public static int getTcppMode(Context context) {
    return context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE).getInt("tcppTctp",
        0);
  }

  public static void setGpDirSwitch(Context context, int gpDirSwitch) {
    writeInt(context, "gp_dir_switch", gpDirSwitch);
  }

  /**
   * Every typed helper uses the same file, so each key must always be written and read with one
   * type; SharedPreferences throws ClassCastException when a key is read as a different type.
   */
  private final static int readInt(Context context, String k, int d) {
    SharedPreferences prefs = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    return prefs.getInt(k, d);
  }

  private final static void writeInt(Context context, String k, int value) {
    SharedPreferences prefs = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    NetworkUtil.applyEditor(prefs.edit().putInt(k, value));
  }

  public static long getTcppCacheTime(Context context) {
    // Unset gives 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
    return readLong(context, "tcpp_ct", 24 * 60 * 60 * 1000);
  }

  public static void setTcppCacheTime(Context context, long time) {
    writeLong(context, "tcpp_ct", time);
  }

  /**
   * Stored in minutes; getTcppPullInterval converts to milliseconds.
   */
  public static void setTcppPullInterval(Context context, int minute) {
    writeInt(context, "key_tcpp_pull_interval_time", minute);
  }

  public static long getTcppPullInterval(Context context) {
    // The long literal makes the product long arithmetic: 5 stored minutes give 5 * 60000 =
    // 300,000 ms, and 0 when unset.
    return readInt(context, "key_tcpp_pull_interval_time", 0) * 60000L;
  }

  public static long getTcppLastTime(Context context) {
    return readLong(context, "ls_tcpp", 0);
  }

  /**
   * Stores the current time, read back by getTcppLastTime with 0 meaning never set.
   */
  public static void setTcppLastTime(Context context) {
    writeLong(context, "ls_tcpp", System.currentTimeMillis());
  }

  /**
   * Stored as the hour count given, with no unit conversion.
   */
  public static void setFbCacheTime(Context context, int hours) {
    writeInt(context, "key_fb_ct", hours);
  }

  public static void setPriorityBrowsers(Context context, String pbs) {
    writeString(context, "key_priority_browsers", pbs);
  }

  public static long getCFilterTime(Context context) {
    return readLong(context, "c_filter_t", 0);
  }

  public static void setCFilterTime(Context context, long time) {
    writeLong(context, "c_filter_t", time);
  }

  public static long getNuInterval(Context context) {
    // Unset gives 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours.
    return readLong(context, "k_nu_interval", 4 * 60 * 60 * 1000);
  }

  public static void setNuInterval(Context context, long interval) {
    writeLong(context, "k_nu_interval", interval);
  }

  public static boolean isNU(Context context) {
    return readBoolean(context, "isNU", false);
  }

  /**
   * The allow flags default to true, so an unset key reads as allowed until a setter stores false.
   */
  public static boolean isCharlesAllowed(Context context) {
    return readBoolean(context, "k_allow_charles", true);
  }

  public static void setCharlesAllowed(Context context, boolean allowed) {
    writeBoolean(context, "k_allow_charles", allowed);
  }

  public static boolean isTcpdumpAllowed(Context context) {
    return readBoolean(context, "k_allow_tcpdump", true);
  }

  public static void setTcpdumpAllowed(Context context, boolean allowed) {
    writeBoolean(context, "k_allow_tcpdump", allowed);
  }

  public static boolean isSimulatorAllowed(Context context) {
    return readBoolean(context, "k_allow_simulator", true);
  }

  public static void setSimulatorAllowed(Context context, boolean allowed) {
    writeBoolean(context, "k_allow_simulator", allowed);
  }

  private static void writeLong(Context context, String k, long v) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    NetworkUtil.applyEditor(cp.edit().putLong(k, v));
  }

  private static long readLong(Context context, String k, long dv) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    return cp.getLong(k, dv);
  }

  private static void writeBoolean(Context context, String k, boolean v) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    NetworkUtil.applyEditor(cp.edit().putBoolean(k, v));
  }

  private static boolean readBoolean(Context context, String k, boolean dv) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    return cp.getBoolean(k, dv);
  }

  /**
   * Write-once: once k_pk exists, later calls never replace it, even with a different key; an
   * empty key is not stored, so the slot stays free.
   */
  public static void setPackageKey(Context context, String key) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    if (!cp.contains("k_pk")) {
      if (!TextUtils.isEmpty(key)) {
        writeString(context, "k_pk", key);
      }
    }
  }

  /**
   * Returns an empty string, not null, before any key is stored.
   */
  public static String getPackageKey(Context context) {
    return readString(context, "k_pk", "");
  }

  public static void setLocation(Context context, String location) {
    writeString(context, "k_location", location);
  }

  public static void setSuspicious(Context context, boolean isSuspicious) {
    writeBoolean(context, "k_isSus", isSuspicious);
  }

  public static void setExg(Context context, String exg) {
    writeString(context, "k_exg", exg);
  }

  public static String getExg(Context context) {
    return readString(context, "k_exg", "");
  }

  private static void writeString(Context context, String k, String v) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    NetworkUtil.applyEditor(cp.edit().putString(k, v));

  }

  private static String readString(Context context, String k, String dv) {
    SharedPreferences cp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    return cp.getString(k, dv);
  }

  public static int getPtasValue(Context context) {
    return readInt(context, "key_ptas", 0);
  }

  /**
   * Seeds key_ptas only when absent, so a value already stored is kept; getPtasValue returns 0
   * until a value is stored.
   */
  public static void initPtas(Context context, int value) {
    SharedPreferences prefs = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
    if (!prefs.contains("key_ptas")) {
      writeInt(context, "key_ptas", value);
    }
  }

  public static void setAnitEnabled(Context context, boolean enabled) {
    writeBoolean(context, "k_anit", enabled);
  }

  public static long getTtsCacheTime(Context context) {
    // Unset gives one day, 86,400,000 ms; a negative stored value is returned as 0.
    long t = readLong(context, "tts_cache_time", 24 * 60 * 60 * 1000);
    return t < 0 ? 0 : t;
  }

  public static void setIadExecuted(Context context, boolean executed) {
    writeBoolean(context, "exe_iad", executed);
  }

  public static void setMbjSpTime(Context context, int t) {
    writeInt(context, "mbj_sp_time", t);
  }

  public static int getMbjSpTime(Context context) {
    // Default -1 lets callers tell an unset time from a stored 0.
    return readInt(context, "mbj_sp_time", -1);
  }

  public static void setPtay(Context context, boolean ptay) {
    writeBoolean(context, "ptay", ptay);
  }

  public static void setSidTimeEnabled(Context context, boolean enabled) {
    writeBoolean(context, "s_i_d_t", enabled);
  }

  /**
   * These s_i_* flags all default to true when unset.
   */
  public static boolean isSidTimeEnabled(Context context) {
    return readBoolean(context, "s_i_d_t", true);
  }

  public static void setSidPeriodEnabled(Context context, boolean enabled) {
    writeBoolean(context, "s_i_d_p", enabled);
  }

  public static boolean isSidPeriodEnabled(Context context) {
    return readBoolean(context, "s_i_d_p", true);
  }

  public static void setSiiTimeEnabled(Context context, boolean enabled) {
    writeBoolean(context, "s_i_i_t", enabled);
  }

  public static boolean isSiiTimeEnabled(Context context) {
    return readBoolean(context, "s_i_i_t", true);
  }

  public static void setSiiPeriodEnabled(Context context, boolean enabled) {
    writeBoolean(context, "s_i_i_p", enabled);
  }

  public static boolean isSiiPeriodEnabled(Context context) {
    return readBoolean(context, "s_i_i_p", true);
  }

  public static void setImplLimit(Context context, int limit) {
    writeInt(context, "impl_limit", limit);
  }

  public static void setItwdpEnabled(Context context, boolean enabled) {
    writeBoolean(context, "itwdp", enabled);
  }

  public static boolean isItwdpEnabled(Context context) {
    return readBoolean(context, "itwdp", true);
  }

  /**
   * The first call reads has_user_consent, true when unset, and caches it; later calls return the
   * cached value without reading the file again.
   */
  public static boolean hasUserConsent(Context context) {
    if (null == userConsent) {
      userConsent = readBoolean(context, "has_user_consent", true);
    }
    return userConsent;
  }

  public static void setAppLs(Context context, String value) {
    writeString(context, "app_ls", value);
  }

  public static String getAppLs(Context context) {
    // Returns null when unset, unlike the other string getters, which return an empty string.
    return readString(context, "app_ls", null);
  }

  public static void setInputJsonData(Context context, int time) {
    writeInt(context, "input_json_data", time);
  }

  public static int getInputJsonData(Context context) {
    return readInt(context, "input_json_data", 0);
  }

  public static void setInputToTtsin(Context context, int time) {
    writeInt(context, "input_to_ttsin", time);
  }

  public static int getInputToTtsin(Context context) {
    return readInt(context, "input_to_ttsin", 0);
  }

  public static void setInputToTcpi(Context context, int time) {
    writeInt(context, "input_to_tcpi", time);
  }

  public static int getInputToTcpi(Context context) {
    return readInt(context, "input_to_tcpi", 0);
  }

  public static void setInputJsonDataLocal(Context context, int time) {
    writeInt(context, "input_json_data_local", time);
  }

  public static int getInputJsonDataLocal(Context context) {
    return readInt(context, "input_json_data_local", 0);
  }

  public static void setInputJsonDataSuccessVersion(Context context, int id) {
    writeInt(context, "input_json_data_success_version", id);
  }

  public static void setInputJsonEmptyVersion(Context context, int id) {
    writeInt(context, "input_json_empty_version", id);
  }

  public static int getInputJsonEmptyVersion(Context context) {
    return readInt(context, "input_json_empty_version", 0);
  }

  public static void setInputJsonPage(Context context, int page) {
    writeInt(context, "input_json_page", page);
  }

  public static int getInputJsonPage(Context context) {
    return readInt(context, "input_json_page", 0);
  }

  public static int getInputJsonSid(Context context) {
    return readInt(context, "input_json_sid", 0);
  }

  public static void setInputJsonSid(Context context, int pId) {
    writeInt(context, "input_json_sid", pId);
  }

  /**
   * Defaults to -1, while getInputJsonEmptyVersion defaults to 0.
   */
  public static int getInputJsonDataSuccessVersion(Context context) {
    return readInt(context, "input_json_data_success_version", -1);
  }

  public static void setInputWhiteTime(Context context, int time) {
    writeInt(context, "input_white_time", time);
  }

  /**
   * Stored in seconds; unset gives 300, so 300,000 ms. The product is int, so the stored seconds
   * must stay at or below 2,147,483 to fit.
   */
  public static int getInputWhiteTime(Context context) {
    int time = readInt(context, "input_white_time", 300);
    time *= 1000; // 转毫秒
    return time;
  }

  public static void setInputMaxLength(Context context, int length) {
    writeInt(context, "input_max_length", length);
  }

  public static int getInputMaxLength(Context context) {
    // Returns 3 when unset.
    return readInt(context, "input_max_length", 3);
  }

  public static void setInputReportDelay(Context context, int delay) {
    writeInt(context, "input_report_delay", delay);
  }

  public static int getInputReportDelay(Context context) {
    // Stored in seconds and returned in milliseconds: the default 10 gives 10,000 ms, as an int
    // product.
    return readInt(context, "input_report_delay", 10) * 1000;
  }

  public static void setInputKeyWord(Context context, String value) {
    writeString(context, "input_key_word", value);
  }

  public static String getInputKeyWord(Context context) {
    // Returns an empty string when no keyword is stored.
    return readString(context, "input_key_word", "");
  }
}
