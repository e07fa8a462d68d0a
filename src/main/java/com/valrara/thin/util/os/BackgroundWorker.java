/*
 * Callable run by the task's future: it sets started, lowers the thread priority, calls
 * doInBackground with the stored params and posts the result.
 */
package com.valrara.thin.util.os;

class BackgroundWorker extends AsyncTask.WorkerCallable {
    final AsyncTask task;

    BackgroundWorker(AsyncTask task) {
        super();
        this.task = task;
    }

    public Object call() throws Exception {
        task.started.set(true);
        android.os.Process.setThreadPriority(10);
        Object result = task.doInBackground(params);
        task.postResult(result);
        return result;
    }
}
