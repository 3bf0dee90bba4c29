/*
 * Base for tasks that send progress values and a result back through a shared Handler, with a
 * cancellation flag and a PENDING/RUNNING/FINISHED status. Work goes either to a bounded thread
 * pool or to a serial executor that feeds that pool one runnable at a time, in submission order. A
 * message with what 1 routes its first data element to finish, which calls onCancelled or
 * onPostExecute depending on the cancel flag and then marks the task FINISHED. A message with what
 * 2 routes the whole data array to onProgressUpdate.
 */
package com.dorbetor.intecom.vtc.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * The static initializer creates this handler with the no-argument Handler constructor, so it
     * runs on the looper of whichever thread first loads this class.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            BackgroundTask.TaskMessage message = (BackgroundTask.TaskMessage) msg.obj;
            // 1 delivers the result, 2 delivers progress values
            switch (msg.what) {
                case 1:
                    message.task.finish(message.data[0]);
                    break;
                case 2:
                    message.task.onProgressUpdate(message.data);
                    break;
            }
        }
    }

    /**
     * Runs queued runnables one after another: each one is wrapped so that, whether it ends
     * normally or by exception, the next one is polled and handed to the thread pool.
     */
    private static class SerialExecutor implements Executor {
        Runnable active;
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

        private SerialExecutor() {
        }

        public synchronized void execute(final Runnable r) {
            this.tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        SerialExecutor.this.scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is in flight; otherwise the wrapper of the
            // running task polls this one when it ends.
            if (this.active == null) {
                this.scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((this.active = this.tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(this.active);
            }
        }
    }

    private static class TaskMessage<Data> {
        BackgroundTask task;
        Data[] data;

        private TaskMessage() {
        }
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageChooserAsync #" + this.count.getAndIncrement());
        }
    };
    /**
     * Capacity 10: once the 5 core threads are busy, up to 10 runnables wait here before the pool
     * adds threads, up to 128 in all; beyond that the pool rejects new work.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR;
    private static final MessageHandler handler;
    private static volatile Executor defaultExecutor;
    private volatile Status status;

    private final AtomicBoolean cancelled = new AtomicBoolean();

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        this.onCancelledNoResult();
    }

    protected void onCancelledNoResult() {
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    private void finish(Result result) {
        if (this.isCancelled()) {
            this.onCancelled(result);
        } else {
            this.onPostExecute(result);
        }

        this.status = Status.FINISHED;
    }

    static {
        // Static initialisers run in source order, so workQueue and threadFactory are already set
        // when the pool is built here.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
        SERIAL_EXECUTOR = new BackgroundTask.SerialExecutor();
        handler = new BackgroundTask.MessageHandler();
        defaultExecutor = SERIAL_EXECUTOR;
    }
}
