/*
 * Listens for RongIM connection status changes, keeps the latest status in a static field for
 * other code to read, and signs the user out when another client takes over the session.
 */
package com.valrara.thin.connection;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;

import io.rong.imlib.RongIMClient;

public final class KickedOfflineListener implements RongIMClient.ConnectionStatusListener {
	private static KickedOfflineListener instance;
	public static RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus;

	public static KickedOfflineListener getInstance() {
		if (instance == null) {
			instance = new KickedOfflineListener();
		}
		return instance;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		connectionStatus = status;

        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            // The logout runs only when an application instance exists and
            // CommonUtils.shouldIgnoreKick returns false for it.
            if (ThinApp.instance != null && !CommonUtils.shouldIgnoreKick(ThinApp.instance)) {
                UserManager.logout(ThinApp.instance);
                PrefsHelper.logout(ThinApp.instance, true);
            }
        }
    }
}
