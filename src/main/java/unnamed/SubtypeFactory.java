package unnamed;

import android.view.inputmethod.InputMethodSubtype;

/**
 * Builds input method subtypes.
 */
public final class SubtypeFactory {
    private SubtypeFactory() {
    }

    /**
     * A subtype with these fields (the framework constructor's arguments).
     */
    @SuppressWarnings("deprecation")
    public static InputMethodSubtype create(int nameResId, int iconResId, String locale, String mode, String extraValue,
                                            boolean isAuxiliary, boolean overridesImplicitlyEnabledSubtype, int id) {
        return new InputMethodSubtype(nameResId, iconResId, locale, mode, extraValue, isAuxiliary, overridesImplicitlyEnabledSubtype, id);
    }
}
