/*
 * Holds the keyboard mode constants and the mode a language's keyboard opens in.
 */
package unnamed;

/**
 * Keyboard modes.
 */
public final class Modes {
    private Modes() {
    }

    public static final class KeyboardModes {
        /**
         * Plain text entry.
         */
        public static final int TEXT = 0;

        private KeyboardModes() {
        }

        /**
         * The mode a language's keyboard opens in.
         */
        public static int defaultMode() {
            // Every language currently opens in plain text mode, 0.
            return TEXT;
        }
    }
}
