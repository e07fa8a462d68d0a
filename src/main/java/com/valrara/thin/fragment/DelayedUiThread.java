package com.valrara.thin.fragment;

/**
 * Waits 3 seconds off the main thread, then retries the scale connection on the UI thread.
 */
class DelayedUiThread extends Thread {
    final MainFragment host;

    DelayedUiThread(MainFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
            // The reset is skipped if the fragment has no activity by then.
            if (this.host.getActivity() != null) {
                this.host.getActivity().runOnUiThread(() -> {
                    this.host.connectWithRetry(0);
                });
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
