package com.valrara.thin.fragment;

class DelayedRefreshThread extends Thread
{
    final DeviceStateReceiver receiver;

    DelayedRefreshThread( DeviceStateReceiver devicestatereceiver)
    {
        receiver = devicestatereceiver;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(3000L);
            if(receiver.fragment.m() != null)
                receiver.fragment.m().runOnUiThread(() -> receiver.fragment.updateBleState(0));
        }

        catch(InterruptedException interruptedexception)
            {
            interruptedexception.printStackTrace();
        }
    }
}
