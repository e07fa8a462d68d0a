/*
 * Wraps a runnable for SerialExecutor and calls scheduleNext in a finally block, so the next
 * queued runnable starts even when this one throws.
 */
package com.valrara.thin.util.os;

class SerialRunnable implements Runnable {
    final AsyncTask.SerialExecutor executor;
    final Runnable runnable;

    SerialRunnable(AsyncTask.SerialExecutor executor, Runnable r) {
        this.executor = executor;
        runnable = r;
    }

    public void run() {
        try {
            runnable.run();
            return;
        } finally {
            executor.scheduleNext();
        }
    }
}
