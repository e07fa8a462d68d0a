/*
 * Measures recording length for WebViewLogActivity. While its recording flag stays true, it adds
 * 0.1 to recordSeconds every 100 ms, so 15 ticks give about 1.5 seconds.
 */
package com.valrara.thin.activity;

class RecordTimerTask implements Runnable {
    final WebViewLogActivity activity;

    RecordTimerTask(WebViewLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (activity.recording) {
            try {
                Thread.sleep(100);
                activity.recordSeconds += 0.1f;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
