package unnamed;

/**
 * Receives the outcome of an SDK request.
 */
public interface EventListener {

    /**
     * The request is over.
     */
    void onDone();

    /**
     * A result arrived, e.g. the cached items of a package request.
     */
    void onEvent(int code, Object data);

    /**
     * The request failed with the given message.
     */
    void onMessage(int code, String message);
}
