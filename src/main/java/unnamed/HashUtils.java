package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Digests, identifiers, Base64 and reflection helpers of the SDK; none throws.
 */
public final class HashUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private HashUtils() {
    }

    /**
     * Whether keyword queries may run: the user's consent.
     */
    public static boolean canQuery(Context context) {
        return PrefsStore.hasUserConsent(context);
    }

    public static String sha256(String text) {
        return digest("SHA-256", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    /**
     * Lower-case hex digest of the UTF-8 text; "" for null.
     */
    private static String digest(String algorithm, String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Text of URL-safe Base64.
     */
    public static String decodeBase64Url(String text) {
        return new String(Base64.decode(text, Base64.URL_SAFE), UTF8);
    }

    /**
     * Text of plain Base64.
     */
    public static String decodeBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
    }

    /**
     * The named class's method, or null when the class or method is absent.
     */
    public static Method getMethod(String className, String name, Class<?>... types) {
        try {
            return getMethod(Class.forName(className), name, types);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... types) {
        try {
            return cls.getMethod(name, types);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The method's result on target (null for static), or null on any failure.
     */
    public static Object invokeMethod(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
