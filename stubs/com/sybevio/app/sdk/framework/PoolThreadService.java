// Stand-in for the Pool framework's task thread.
package com.sybevio.app.sdk.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PoolThreadService {
    private static final PoolThreadService INSTANCE = new PoolThreadService();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pool-task");
            t.setDaemon(true);
            return t;
        }
    });

    public static PoolThreadService getInstance() {
        return INSTANCE;
    }

    /**
     * 在后台线程执行任务，需要界面时由任务自己切到 UI 线程
     */
    public void addMainTask(Runnable task) {
        executor.execute(task);
    }
}
