/*
 * The application keeps a static pointer to itself, set in onCreate, so getInstance and
 * getAppContext return null before then. Modules are created lazily by reflection and cached one
 * per class under the object's lock. onCreate passes itself to SdkContextHolder, then creates and
 * initializes LanguageManager on the main thread. Background work goes to a single-threaded,
 * daemon Scheduler.
 */
package com.rendalia.ime;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import unnamed.LanguageManager;
import unnamed.SdkContextHolder;

/**
 * The keyboard's application: holds the app's modules (one instance of each, made on first use)
 * and the worker scheduler that runs their background work.
 */
public class MainApp extends Application {
    private static MainApp instance;

    /**
     * Read and written only inside the synchronized get, so two threads asking at once get the
     * same instance.
     */
    private final Map<Class<?>, Object> modules = new HashMap<>();
    private final Scheduler scheduler = new Scheduler();

    public static MainApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Returns the app's module of the given class, made with its no-argument constructor on first
     * use.
     */
    public synchronized <T> T get(Class<T> type) {
        // Keyed by the exact class asked for; asking for a subclass makes a separate instance.
        Object module = modules.get(type);
        if (module == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                // setAccessible lets private constructors work too; any failure, such as a missing
                // no-argument constructor or a throwing one, becomes IllegalStateException, and
                // nothing is stored, so a later call tries again.
                constructor.setAccessible(true);
                module = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create module " + type.getName(), e);
            }
            modules.put(type, module);
        }
        return type.cast(module);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK holder and modules are set up, so code they run can already call
        // getInstance.
        instance = this;
        SdkContextHolder.setContext(this);
        // built here, on the main thread: its request handler takes this thread's looper
        get(LanguageManager.class).init(this);
    }

    /**
     * Hands a new system configuration (a locale change) to the language manager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        get(LanguageManager.class).onConfigChanged(newConfig);
    }

    /**
     * One worker thread that runs tasks in the order they fall due.
     */
    public static final class Scheduler {
        /**
         * One daemon thread: tasks never overlap, and the thread does not keep the process alive.
         */
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "MainApp-scheduler");
                thread.setDaemon(true);
                return thread;
            }
        });

        public void schedule(Runnable task, long delayMs) {
            executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
        }

        public void schedule(Runnable task, long delayMs, long periodMs) {
            // Fixed-rate runs; if one run throws, ScheduledExecutorService stops all later runs of
            // that task.
            executor.scheduleAtFixedRate(task, delayMs, periodMs, TimeUnit.MILLISECONDS);
        }
    }
}
