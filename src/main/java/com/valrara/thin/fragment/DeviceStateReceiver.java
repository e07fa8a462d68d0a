/*
 * Receives connection broadcasts and mirrors them into MainFragment. Each connection state sets
 * the shared ThinApp.CONNECT_MODE_NONE flag, the balance view's status text and animation, and a
 * log entry. A disconnect also starts a DelayedRefreshThread, which three seconds later calls the
 * fragment's connectWithRetry(0) on the UI thread. A service discovery without a primary service
 * and an explicit error broadcast are both shown as connection failures, while bond-state
 * broadcasts are accepted but ignored.
 */
package com.valrara.thin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrara.thin.ThinApp;
import com.valrara.thin.util.Logger;

class DeviceStateReceiver  extends BroadcastReceiver{



    final MainFragment fragment;

    DeviceStateReceiver( MainFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.icare.itmp.BROADCAST_CONNECTION_STATE".equals(action))
        {
            // A missing state extra defaults to 0, so it is handled as a disconnect, including the
            // delayed reconnect.
            switch(intent.getIntExtra("com.icare.itmp.EXTRA_CONNECTION_STATE", 0))
            {
                case 1:
                    fragment.showBleConnected();
                    break;

                case 0:
                    // The flag is set to 1 after a failure or link loss and to 3 while connecting;
                    // the connected case does not set it here.
                    ThinApp.CONNECT_MODE_NONE = 1;
                    // The view update is skipped when balanceView is null, but the delayed
                    // reconnect below still starts.
                    if(fragment.balanceView != null)
                    {
                        fragment.balanceView.setState("连接失败");
                        fragment.balanceView.setBalanceAnim(1);
                        Logger.log("dev-disconnected", "4;DISCONNECTED");
                    }
                    (new DelayedRefreshThread(this)).start();
                    break;

                case 2:
                    ThinApp.CONNECT_MODE_NONE = 3;
                    if(fragment.balanceView != null)
                    {
                        fragment.balanceView.setState("正在连接您的智能秤...");
                        fragment.balanceView.setBalanceAnim(2);
                    }
                    break;

                // Link loss updates the UI the same way as a disconnect but schedules no
                // reconnect.
                case -1:
                    ThinApp.CONNECT_MODE_NONE = 1;
                    if(fragment.balanceView != null)
                    {
                        fragment.balanceView.setState("连接失败");
                        fragment.balanceView.setBalanceAnim(1);
                        Logger.log("dev-connect-error", "2;STATE_LINK_LOSS");
                    }
                    break;
            }
        } else
            if("com.icare.itmp.BROADCAST_SERVICES_DISCOVERED".equals(action))
            {
                boolean primary = intent.getBooleanExtra("com.icare.itmp.EXTRA_SERVICE_PRIMARY", false);
                // Only a non-primary result is acted on, and nothing is logged when balanceView is
                // null, unlike the error branch below.
                if(!primary && fragment.balanceView != null)
                {
                    fragment.balanceView.setState("连接失败");
                    fragment.balanceView.setBalanceAnim(1);
                    Logger.log("dev-connect-error", "1;DeviceNotSupported");
                }
            } else
                if("com.icare.itmp.BROADCAST_BOND_STATE".equals(action))
                {
                } else
                    if("com.icare.itmp.BROADCAST_ERROR".equals(action))
                    {
                        String errorMessage = intent.getStringExtra("com.icare.itmp.EXTRA_ERROR_MESSAGE");
                        int errorCode = intent.getIntExtra("com.icare.itmp.EXTRA_ERROR_CODE", 0);
                        if(fragment.balanceView != null)
                        {
                            fragment.balanceView.setState("连接失败");
                            fragment.balanceView.setBalanceAnim(1);
                        }
                        // This is logged even without a view; a missing message appends "null" and
                        // a missing code appends 0.
                        Logger.log("dev-connect-error", (new StringBuilder()).append("5;MESSAGE=").append(errorMessage).append(";ERRORCODE=").append(errorCode).toString());
                    }
    }
}
