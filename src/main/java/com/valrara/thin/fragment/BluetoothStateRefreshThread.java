/*
 * Waits two seconds on this background thread, then, if the receiver's owner still returns an
 * activity, runs owner.connectWithRetry(0) on that activity's UI thread, printing any exception it
 * throws.
 */
package com.valrara.thin.fragment;

class BluetoothStateRefreshThread extends Thread {
    final BluetoothStateReceiver trigger;

    BluetoothStateRefreshThread(BluetoothStateReceiver trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000L);
            // getActivity is checked after the sleep and read again for the call, so it is invoked
            // twice.
            if (trigger.owner.getActivity() != null) {
                trigger.owner.getActivity().runOnUiThread(() -> {
                    try {
                        trigger.owner.connectWithRetry(0);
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
