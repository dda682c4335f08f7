package unnamed;

import java.util.concurrent.Executor;

/**
 * The SDK's one worker thread, for blocking work (advertising ID, server requests).
 */
public final class TaskExecutor implements Executor {
    private static TaskExecutor instance;

    private final SerialExecutor worker = new SerialExecutor("DX-Toolbox-worker", 0, 1);

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        worker.execute(task);
    }
}
