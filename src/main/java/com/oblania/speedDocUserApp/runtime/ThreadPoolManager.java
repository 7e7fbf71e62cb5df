/*
 * Hands out lazily built thread pools, each wrapped in an ExecutorWrapper. Every getCachedPool or
 * getFixedPool call creates a fresh wrapper and stores it in the matching field. Each wrapper
 * builds its own ThreadPoolExecutor on its first execute, so tasks submitted through different
 * calls run on different pools.
 */
package com.oblania.speedDocUserApp.runtime;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private ExecutorWrapper cachedExecutor, fixedExecutor;

    private static class ManagerHolder {
        private static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }


    private ThreadPoolManager() {

    }

    public static ThreadPoolManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    public synchronized ExecutorWrapper getCachedPool() {
        cachedExecutor = new ExecutorWrapper(5, 5, 5000L);
        return cachedExecutor;
    }

    public synchronized ExecutorWrapper getFixedPool() {
        fixedExecutor = new ExecutorWrapper(3, 3, 5 * 1000L);
        return fixedExecutor;
    }

    public class ExecutorWrapper {
        private int corePoolSize, maxPoolSize;
        private long keepAliveTime;
        private ThreadPoolExecutor executor;

        public ExecutorWrapper(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.keepAliveTime = keepAliveTime;
            this.maxPoolSize = maxPoolSize;
        }

        public void execute(Runnable runnable) {
            if (executor == null) {
                // Core and maximum sizes are equal, so the pool never grows past its core threads.
                // Extra tasks wait in a queue of at most 10, and a task that arrives when all
                // threads are busy and the queue is full is rejected by the default policy, which
                // throws RejectedExecutionException. keepAliveTime only affects threads above the
                // core count, so here it has no effect.
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(10));
            }
            executor.execute(runnable);
        }

        public void cancel(Runnable runnable) {
            // remove only drops a task that is still waiting in the queue. A task that is already
            // running keeps running.
            if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
                executor.remove(runnable);
            }
        }
    }

}
