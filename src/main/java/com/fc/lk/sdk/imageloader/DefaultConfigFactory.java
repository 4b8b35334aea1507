/*
 * Builds the fixed-size thread pool for the image loader. The order of its queue follows FIFO or
 * LIFO, and its threads are daemon threads at the priority it is given.
 */
package com.fc.lk.sdk.imageloader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds the defaults of ImageLoaderConfig.
 */
final class DefaultConfigFactory {

    /**
     * Tasks run in the order they were added.
     */
    static final int FIFO = 0;
    /**
     * The task added last runs first.
     */
    static final int LIFO = 1;

    static Executor createExecutor(int threadPoolSize, final int threadPriority,
                                   int tasksProcessingType) {
        // For LIFO the deque's offer puts each new task at the head; ThreadPoolExecutor queues
        // through offer and takes from the head, so the task added last runs first.
        BlockingQueue<Runnable> queue = tasksProcessingType == LIFO
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable task) {
                        return offerFirst(task);
                    }
                }
                : new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past threadPoolSize and extra tasks wait: with 3 threads, the fourth task queues.
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                queue, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "LK_ImageLoader");
                        // Daemon threads do not keep the process's JVM alive on their own.
                        thread.setDaemon(true);
                        thread.setPriority(threadPriority);
                        return thread;
                    }
                });
    }
}
