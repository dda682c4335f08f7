/*
 * Holds the status codes the server's replies are compared against.
 */
package unnamed;

/**
 * Status codes the server answers with.
 */
public final class ResultCode {
    private ResultCode() {
    }

    public static final class Status {
        private Status() {
        }

        public static int ok() {
            // Matches the status field of LanguageListResponse when a request succeeded.
            return 0;
        }
    }
}
