/*
 * Wraps AlertDialog.Builder: callers set the title, message and buttons, then call show. Button
 * clicks are relayed to View.OnClickListeners, with the clicked Button as the view. The builder is
 * kept after show, so each show builds another dialog, and dismiss closes only the latest one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog: title, message and two buttons whose clicks reach View listeners.
 */
public class DialogHelper {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public DialogHelper(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(int resId) {
        builder.setTitle(resId);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        builder.setPositiveButton(resId, relay(listener));
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        builder.setNegativeButton(resId, relay(listener));
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing before the first show.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static DialogInterface.OnClickListener relay(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is the button constant, so getButton returns the clicked Button; the
                // listener must be non-null by the time of the click.
                listener.onClick(((AlertDialog) d).getButton(which));
            }
        };
    }
}
