/*
 * A ServiceConnection whose callbacks do nothing, for bindService calls that only need the binding
 * to exist.
 */
package com.valrara.thin.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 只为保持服务运行的绑定，不使用服务接口
 */
public class EmptyServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
