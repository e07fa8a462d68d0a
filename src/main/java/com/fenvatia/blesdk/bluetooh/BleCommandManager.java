/*
 * Turns an action code and its extra payload, both read from AbstractBleManager through getAction
 * and getExtra, into the bytes to send. It also gives each action a resend count, a resend flag
 * and a resend delay. buildSendData passes each code to one of three sources: a fixed ByteUtils
 * builder, a user-command builder, or the raw byte[] supplied as the extra. BleUtils.sendUserData
 * uses action 2 with a BleUserState extra and action 102 with a saved byte[] extra, and those two
 * codes get the highest retry count and longest delay below.
 */
package com.fenvatia.blesdk.bluetooh;

import android.content.Context;

import com.fenvatia.blesdk.bluetooh.bean.BleUserState;
import com.fenvatia.blesdk.common.EnumBleUserOpt;
import com.fenvatia.blesdk.external.BleUserBase;

/**
 * 
 * bluetooth command manager
 *
 */
public class BleCommandManager extends AbstractBleManager{
    private Context context;
    
    public BleCommandManager(Context con) {
        context = con;
    }
    //delete user
    private byte[] buildDeleteUserCmd(Object obj){
        byte[] dst = null;
        if(obj == null || !(obj instanceof BleUserBase))
            return null;
        
        BleUserBase user = (BleUserBase) obj;
        dst = ByteUtils.buildUserUnitCmd(EnumBleUserOpt.USER_DELETE.getVal(), user);
        return dst;
    }
    
    
    //add scale user
    private byte[] buildAddOrUpdateUserCmd(Object obj){
        byte[] dst = null;
        if(obj == null || !(obj instanceof BleUserBase))
            return null;
        
        BleUserBase user = (BleUserBase) obj;
        dst = ByteUtils.buildUserUnitCmd(EnumBleUserOpt.USER_ADD_OR_UPDATE.getVal(), user);
        return dst;
    }
    
   //sync user data
    private byte[] buildSyncCmd(Object obj){
        BleUserState station = null;
        if(obj != null && obj instanceof BleUserState){
            station = (BleUserState) obj;
        }
        if(station == null)
            return null;
        
        return ByteUtils.buildUserSyncCmd(station.getUser(), station.getWeight());
    }

    //get saved data
    private byte[] getSavedBytes() {
        // The extra must be a byte[] or null here; any other type makes the cast throw
        // ClassCastException.
        byte[] data = (byte[]) getExtra();
        return data;
    }
    //query data
    private byte[] buildQueryCmd() {
        return ByteUtils.buildQueryCmd();
    }
    
    @Override
    protected byte[] buildSendData() {
        int action = getAction();
        switch (action) {
            case 6:
                return ByteUtils.buildStatusCmd();
            case 7:
                return ByteUtils.buildModeCmd();
            case 8:
                return ByteUtils.buildSettingCmd();
            case 0:
                return ByteUtils.buildResetCmd();
                
            case 1:
                return ByteUtils.buildSyncCmd();
            case 3:
                return buildQueryCmd();
            case 5:
                return buildAddOrUpdateUserCmd(getExtra());
            case 9:
                return buildDeleteUserCmd(getExtra());
                
            // For these codes the extra is sent as given, so it must already be a complete framed
            // command, checksum included.
            case 100:
            case 101:
            case 102:
            case 103:
            case 200:
                return (byte[]) getExtra();
                
            case 4:
                return getSavedBytes();
            case 2:
                return buildSyncCmd(getExtra());
            default:
                return super.buildSendData();
        }
    }
    
    @Override
    public int getResendTimes() {
        int action = getAction();
        switch (action) {
        case 2:
        case 102:
            return 2;
        case 1:
        case 101:
            return 1;
        default:
            return 0;
        }
    }
    
    @Override
    public boolean isResend() {
        boolean resend = false;
        // Codes 1 and 2 resend only when the extra is a BleUserState whose ready flag is set, as
        // BleUtils.sendUserData sets it from its ready argument; 101 and 102 always resend
        // whatever the extra is.
        if(getExtra() instanceof BleUserState){
            BleUserState station = (BleUserState) getExtra();
            resend = station != null && station.isReady();
        }
        
        
        int action = getAction();
        switch (action) {
        case 1:
        case 2:
            return resend;
        case 101:
        case 102:
            return true;
        default:
            return false;
        }
    }
    
    @Override
    public int getResendSleepTime() {
        // Every code not listed waits 300 ms between resends; 2 and 102 wait 1000 ms, 1 and 101
        // wait 200 ms.
        int time = 300;
        
        int action = getAction();
        switch (action) {
        case 1:
            time = 200;
            break;
        case 2:
        case 102:
            time = 1000;
            break;
        case 101:
            time = 200;
            break;
        default:
            break;
        }
        
        return time;
    }
    
}
