/*
 * Runs a task's doInBackground on a pool thread and hands the result back through a Handler, with
 * a cancel flag and a one-shot status. executeOnExecutor moves status from PENDING to RUNNING,
 * calls onPreExecute on the caller's thread, stores the params in the worker and submits the
 * future. BackgroundWorker marks the task started, runs doInBackground and posts the result.
 * TaskFuture's done hook posts a null result only if the worker never started. InternalHandler
 * then calls finish, which picks onCancelled or onPostExecute from the cancelled flag and sets
 * FINISHED.
 */
package com.valrara.thin.util.os;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Params go to doInBackground, Progress goes to onProgressUpdate, and Result goes to onPostExecute
 * or onCancelled; an instance can run at most once.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * Capacity 10 bounds the pool's queue; threadPoolExecutor starts threads beyond its 3 core
     * ones only once this queue is full.
     */
    private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * With 6 threads busy and 10 queued, a 17th submission is handed to fixedThreadPool, so no
     * queued task is lost.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(3, 6, 1, TimeUnit.SECONDS,
            poolWorkQueue, threadFactory, new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // fixedThreadPool queues without a bound, so the handed-off runnable waits
                    // there instead of being rejected again.
                    AsyncTask.fixedThreadPool.execute(r);
                }
            });

    /**
     * Either choice runs one task at a time; SerialExecutor does this by feeding
     * threadPoolExecutor one runnable at a time.
     */
    public static final Executor serialExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
    public static final Executor fixedThreadPool = Executors.newFixedThreadPool(5, threadFactory);

    /**
     * Built during class initialization with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that first uses this class; finish and onProgressUpdate run there.
     */
    private static final InternalHandler internalHandler = new InternalHandler();
    /**
     * Volatile so a change of default executor is seen by threads calling either execute.
     */
    private static volatile Executor defaultExecutor = serialExecutor;

    /**
     * PENDING until executeOnExecutor, RUNNING until finish sets FINISHED on the handler thread.
     */
    private volatile Status status;
    private final AtomicBoolean cancelled;
    private final FutureTask<Result> future;
    private final WorkerCallable<Params, Result> worker;
    /**
     * Read by TaskFuture to choose between rethrowing and only logging a doInBackground exception.
     */
    boolean taskInvoked;
    /**
     * Set by BackgroundWorker as call begins; postResultIfNotStarted posts only while this is
     * still false.
     */
    final AtomicBoolean started;

    private static class AsyncTaskResult<Data> {
        final Data[] data;
        final AsyncTask task;

        AsyncTaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }

    }

    /**
     * Keeps waiting runnables in tasks and the running one in active. Each is wrapped in a
     * SerialRunnable whose finally calls scheduleNext, so the next runnable starts only after the
     * previous one ends. Both methods lock the executor, which keeps the queue and active
     * consistent across threads.
     */
    @SuppressLint("NewApi")
    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks;
        Runnable active;

        SerialExecutor() {
            tasks = new ArrayDeque<Runnable>();
        }

        protected synchronized void scheduleNext() {
            // An empty queue leaves active null, which lets the next execute start its runnable at
            // once.
            active = tasks.poll();
            if (active != null) {
                threadPoolExecutor.execute(active);
            }
        }

        public synchronized void execute(Runnable runnable) {
            tasks.offer(new SerialRunnable(this, runnable));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    private static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                // What 1 carries a result for finish; what 2 carries progress values.
                case 1:
                    result.task.finish(result.data[0]);
                    break;

                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    public AsyncTask() {
        status = Status.PENDING;
        cancelled = new AtomicBoolean();
        started = new AtomicBoolean();
        worker = new BackgroundWorker(this);
        future = new TaskFuture(this, worker);
    }

    /**
     * Touching the handler forces class initialization, so calling this first on the thread whose
     * Looper should receive results binds the handler to that thread.
     */
    public static void init() {
        Log.d("AsyncTask", "Initializing AsyncTask.InternalHandler...");
        internalHandler.getLooper();
    }

    protected void onCancelled(Result result) {
        onTaskCancelled();
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... progress) {
    }

    protected void onPreExecute() {
    }

    protected void onTaskCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    protected abstract Result doInBackground(Params... aparams);

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    /**
     * The flag is set before cancelling the future so finish calls onCancelled even when
     * doInBackground has already completed.
     */
    public final boolean cancel(boolean flag) {
        cancelled.set(true);
        // With flag true, a thread already running doInBackground is interrupted; the call returns
        // false if the future has already completed.
        return future.cancel(flag);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");

                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        status = Status.RUNNING;
        onPreExecute();
        worker.params = params;
        // The params are stored before submission, and an executor makes writes made before
        // execute visible to the task it runs, so call sees them.
        executor.execute(future);
        return this;
    }


    public static void execute(Runnable r) {
        defaultExecutor.execute(r);
    }


    final Result postResult(Result result) {
        // The result travels as a one-element array because handleMessage reads data[0] for code
        // 1.
        Message message = internalHandler.obtainMessage(1, new AsyncTaskResult(this, new Object[]{result}));
        message.sendToTarget();
        return result;
    }

    /**
     * Posts only when call() never began, so a cancelled task that never ran still reaches
     * finish, and a task that ran is not posted twice.
     */
    final void postResultIfNotStarted(Result result) {
        if (!started.get()) {
            postResult(result);
        }
    }

    /**
     * Runs on the handler thread; FINISHED is set after the callback, so any later
     * executeOnExecutor throws.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    public static enum Status {

        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AsyncTask#onPostExecute} has finished.
         */
        FINISHED,

    }

    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;

        WorkerCallable() {
        }
    }
}
