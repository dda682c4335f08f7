/*
 * Gives the server path of the language list and reads the status of its reply.
 */
package unnamed;

/**
 * Paths and status of the app's server requests.
 */
public final class RequestHelper {
    private RequestHelper() {
    }

    /**
     * Server path of the language list.
     */
    public static String languageKey() {
        return "languages";
    }

    /**
     * The response's status, -1 when there is no response.
     */
    public static int statusOf(LanguageListResponse response) {
        // A reply without a status also reads as -1, because that is the field's starting value;
        // compare the result with ResultCode.Status.ok().
        return response == null ? -1 : response.status;
    }
}
