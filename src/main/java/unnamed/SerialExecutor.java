/*
 * Wraps a ThreadPoolExecutor whose threads all take the given name and run as daemons; execute
 * only hands the task on to the pool.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks in order on named daemon threads (serial with at most one thread); idle threads
 * above the core count end after a minute.
 */
public class SerialExecutor implements Executor {
    private final ThreadPoolExecutor pool;

    public SerialExecutor(final String name, int coreThreads, int maxThreads) {
        // ThreadPoolExecutor throws IllegalArgumentException when coreThreads is negative, when
        // maxThreads is not positive, or when maxThreads is less than coreThreads. The queue is
        // FIFO, so with one thread the tasks run one at a time in the order they were given.
        pool = new ThreadPoolExecutor(coreThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name);
                        // Daemon threads do not keep the process alive while tasks are queued or
                        // running.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
