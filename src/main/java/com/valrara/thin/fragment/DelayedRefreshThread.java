/*
 * Waits three seconds on a background thread, then calls connectWithRetry(0) on the receiver's
 * fragment through the UI thread, but only if the fragment still has an activity.
 */
package com.valrara.thin.fragment;

class DelayedRefreshThread extends Thread
{
    final DeviceStateReceiver receiver;

    DelayedRefreshThread( DeviceStateReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(3000L);
            // getActivity() returns null once the fragment is detached, so in that case the retry
            // is skipped.
            if(receiver.fragment.getActivity() != null)
                receiver.fragment.getActivity().runOnUiThread(() -> receiver.fragment.connectWithRetry(0));
        }

        catch(InterruptedException e)
            {
            e.printStackTrace();
        }
    }
}
