/*
 * Posts delayed connect or background-disconnect requests to BleFactory on the handler that
 * BleFactory supplies. Both Runnable instances are created once and reused. Each scheduling call
 * removes both pending tasks before posting its own, so only the most recent request fires and a
 * connect can never run after a later disconnect request.
 */
package com.fenvatia.blesdk.bluetooh;

import android.os.Handler;

import com.fenvatia.blesdk.bluetooh.bean.DissConnectType;
import com.fenvatia.blesdk.framewrok.core.BleFactory;
import com.fenvatia.blesdk.log.Log;

/**
 * 
 * Connect timer
 */
public class BleConnectionTimer{
    
    private Handler handler = null;
    
    private ConnectTimerTask connectTask = new ConnectTimerTask(true);
    private ConnectTimerTask disconnectTask = new ConnectTimerTask(false);
    
    /**
     * delayed connect or disconnect task
     *
     */
    class ConnectTimerTask implements Runnable{
        boolean connect = false;
        
        
        public ConnectTimerTask(boolean conn) {
            connect = conn;
        }
        
        @Override
        public void run() {
            if(connect){
                BleFactory.getInstance().connect();
                Log.verbose("BleConnTimer", "timer connect!");
            }else{
                // The scanner-busy flag is read only for the log line; the disconnect runs either
                // way.
                boolean isstop = BleFactory.getInstance().isScannerBusy();
                BleFactory.getInstance().disconnect(DissConnectType.DISSTYPE_BACKGROUND);
                Log.verbose("BleConnTimer", "timer dissconnect!isstop:" + isstop);
            }
        }
    }
    
    
    public BleConnectionTimer() {
        // The handler is read once here; if the factory has none yet, both schedule methods do
        // nothing for the life of this timer.
        handler = BleFactory.getInstance().getHandler();
    }
    
    public synchronized void scheduleConnect(int delay){
        if(handler != null){
            handler.removeCallbacks(disconnectTask);
            handler.removeCallbacks(connectTask);
            handler.postDelayed(connectTask, delay);
        }
    }
    
    
    
    public synchronized void scheduleDisconnect(int delay){
        
        if(handler != null){
            handler.removeCallbacks(disconnectTask);
            handler.removeCallbacks(connectTask);
            handler.postDelayed(disconnectTask, delay);
        }
    }
    

}
