/*
 * Writes messages at error level under one fixed tag in the form "{thread}[clazz] msg"; for
 * example, logError("DuInput", "no sid") on thread "main" logs "{main}[DuInput] no sid".
 */
package unnamed;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "DX-Toolbox";

    public static void logError(String clazz, String msg) {
        Log.e(TAG, formatMessage(clazz, msg));
    }

    public static void logErrorWithCause(String clazz, String msg, Throwable cause) {
        Log.e(TAG, formatMessage(clazz, msg), cause);
    }

    private static String formatMessage(String clazz, String msg) {
        return (new StringBuffer()
                .append("{")
                .append(Thread.currentThread().getName())
                .append("}")
                .append("[")
                .append(clazz)
                .append("]")
                .append(" ")
                .append(msg))
                .toString();
    }

}
