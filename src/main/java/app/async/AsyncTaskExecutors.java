/*
 * Builds a bounded thread pool when the class loads and exposes it as parallelExecutor. A task
 * first takes a core thread, then waits in the 128-slot queue, then gets an extra thread up to
 * maxPoolSize. Pool sizes follow the CPU count read once at class load, and thread names come from
 * per-factory counters.
 */
package app.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskExecutors {

    /**
     * Read once at class load; later changes in the number of available processors do not resize
     * the pools.
     */
    public static final int                cpuCount         = Runtime.getRuntime().availableProcessors();
    /**
     * Clamped to 2..4: with 8 CPUs min(7, 4) gives 4; with 2 CPUs min(1, 4) gives 1, raised to 2.
     */
    public static final int                corePoolSize     = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 CPUs this is 17. Threads beyond the core count start only once the 128-slot queue is
     * full.
     */
    public static final int maxPoolSize = cpuCount * 2 + 1;
    public static final BlockingQueue<Runnable> serialQueue = new LinkedBlockingQueue<>(128);
    /**
     * Bounded to 128. When this queue is full and maxPoolSize threads are busy, execute rejects
     * the task.
     */
    public static final BlockingQueue<Runnable> parallelQueue = new LinkedBlockingQueue<>(128);
    public static final ThreadFactory     serialThreadFactory = new SerialThreadFactory();
    public static final ThreadFactory     parallelThreadFactory = new ParallelThreadFactory();
    public static final Executor parallelExecutor;

    static {
        // The serial pool is built but not kept; only the parallel pool is exposed.
        new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                30, TimeUnit.SECONDS, serialQueue, serialThreadFactory).allowCoreThreadTimeOut(true);
        // Same sizes as the serial pool; threads above the core count exit after 30 seconds idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                30, TimeUnit.SECONDS, parallelQueue, parallelThreadFactory);
        // Core threads also exit after 30 seconds idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        // Assigned once in the static block, so every caller shares this one pool.
        parallelExecutor = executor;
    }


    public static class SerialThreadFactory implements ThreadFactory {

        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            int count = threadCounter.getAndIncrement();
            return new Thread(r, "AsyncTask #" + count);
        }
    }

    public static class ParallelThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so the first thread is named "AsyncTask #1"; getAndIncrement keeps the
         * numbers distinct when threads are created at the same time.
         */
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            int count = threadCounter.getAndIncrement();
            // Both factories use the same name prefix with separate counters, so thread names can
            // repeat across pools.
            return new Thread(r, "AsyncTask #" + count);
        }
    }

}
