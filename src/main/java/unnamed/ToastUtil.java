package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts with a duration in milliseconds (3.5 s and more is a long toast).
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, String text, int durationMs) {
        Toast.makeText(context, text, durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
