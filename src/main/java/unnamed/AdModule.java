/*
 * Contract each app module fulfills: a one-time init and a name.
 */
package unnamed;

import android.content.Context;

/**
 * One of the app's modules (made by MainApp.get): started once with the app context.
 */
public interface AdModule {
    void init(Context context);

    String getName();
}
