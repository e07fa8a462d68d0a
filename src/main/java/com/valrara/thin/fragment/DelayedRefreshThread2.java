package com.valrara.thin.fragment;

class DelayedRefreshThread2 extends Thread {
    final RefreshTrigger trigger;

    DelayedRefreshThread2(RefreshTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        try {
            // Waits 2 seconds off the UI thread. An interrupt during the wait is logged and the
            // refresh is skipped.
            Thread.sleep(2000L);
            // Skipped once the fragment is detached. The refresh runs on the UI thread, and its
            // failures are only logged.
            if (trigger.fragment.getActivity() != null) {
                trigger.fragment.getActivity().runOnUiThread(() -> {
                    try {
                        trigger.fragment.refreshTodayNode(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
