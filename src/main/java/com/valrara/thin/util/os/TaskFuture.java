/*
 * FutureTask whose done hook, called when the worker finishes, fails or is cancelled, passes the
 * outcome to its task. A normal result, an exception or a cancellation each goes through
 * postResultIfNotStarted, so a result is posted here only for a task whose worker never began.
 */
package com.valrara.thin.util.os;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {
    final AsyncTask task;

    TaskFuture(AsyncTask task, Callable callable) {
        super(callable);
        this.task = task;
    }

    protected void done() {
        try {
            task.postResultIfNotStarted(get());
        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
            return;
        } catch (ExecutionException e) {
            // Unless taskInvoked is set, the doInBackground exception is rethrown from done
            // wrapped in a RuntimeException; otherwise it is only logged.
            if (!task.taskInvoked) {
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            }
            Log.w("AsyncTask", "An error occurred while executing doInBackground()",
                    e.getCause());
            task.postResultIfNotStarted(null);
            return;
        } catch (CancellationException ce) {
            task.postResultIfNotStarted(null);
            return;
        }
    }
}
