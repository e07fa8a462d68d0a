/*
 * Drives a BLE body-fat scale over one BluetoothGatt connection and turns its frames into
 * BodyFatListener callbacks. connect opens the link with a GattCallback that holds this manager,
 * and startScan closes it and clears every cached characteristic. There are two command paths.
 * When the aicare write characteristic is known, BodyFatProtocol commands are written to it.
 * Otherwise BodyFatCommands setup frames go to the JD write characteristic, and successful replies
 * in handleCommandResponse trigger the next request. Frames given to handleData fill the shared
 * bodyFatData accumulator and historyList, and user-info sync can be delayed 500 ms through a
 * Timer that posts to UserInfoHandler.
 */
package com.valrara.thin.bodyfat;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valrara.thin.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Keeps one connection's state in plain fields: the GATT handle, the characteristics found on it,
 * the last protocol version seen and the measurement accumulator. startScan resets the
 * characteristic fields, so a later connection starts with none.
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BodyFatScaleManager implements DeviceConnector<BodyFatListener> {
    static final UUID aicareWriteUuid = UUID.fromString("D618D001-6000-1000-8000-000000000000");
    static final UUID aicareNotifyUuid = UUID.fromString("D618D002-6000-1000-8000-000000000000");

    static final UUID jdNotifyUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    static final UUID jdWriteUuid = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Bluetooth SIG assigned numbers in 128-bit form: 0x1800 Generic Access with its
     * Device Name, Appearance, privacy, reconnection-address and connection-parameter
     * characteristics, and 0x1801 Generic Attribute with Service Changed.
     */
    static final UUID genericAccessServiceUuid = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    static final UUID deviceNameUuid = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    static final UUID appearanceUuid = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
    static final UUID peripheralPrivacyUuid = UUID.fromString("00002a02-0000-1000-8000-00805f9b34fb");
    static final UUID reconnectionAddressUuid = UUID.fromString("00002a03-0000-1000-8000-00805f9b34fb");
    static final UUID connParamsUuid = UUID.fromString("00002a04-0000-1000-8000-00805f9b34fb");
    static final UUID genericAttributeServiceUuid = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    static final UUID serviceChangedUuid = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    private static final UUID characteristicUserDescriptionUuid = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the Client Characteristic Configuration descriptor, and writing it is what asks
     * the peripheral to start sending indications.
     */
    private static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID aicareServiceUuid = UUID.fromString("D618D000-6000-1000-8000-000000000000");
    public static final UUID jdServiceUuid = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static BodyFatScaleManager instance = null;
    private final String logTag = "WBYManager";
    BluetoothGatt gatt;
    BodyFatListener listener;
    Context context;
    Message message;
    UserInfos userInfos;
    BluetoothGattCharacteristic aicareCharacteristic;
    BluetoothGattCharacteristic jdWriteCharacteristic;
    BluetoothGattCharacteristic aicareIndicateCharacteristic;
    BluetoothGattCharacteristic jdIndicateCharacteristic;

    BluetoothGattCharacteristic deviceNameCharacteristic;
    BluetoothGattCharacteristic appearanceCharacteristic;
    BluetoothGattCharacteristic peripheralPrivacyCharacteristic;
    BluetoothGattCharacteristic reconnectionAddressCharacteristic;
    BluetoothGattCharacteristic connParamsCharacteristic;
    BluetoothGattCharacteristic serviceChangedCharacteristic;
    SyncTimerTask syncTask;


    Bundle messageBundle;
    /**
     * Holds byte 1 of the last frame that passed BodyFatProtocol.checkData, and stays -1 until
     * then. It is the last argument of every BodyFatProtocol.buildCommand call and the protocol
     * reported with history body-fat records.
     */
    private byte protocolVersion = -1;

    /**
     * One accumulator shared across frames: handleMeasurement sets fields one entry at a time, and
     * the change, stable and over reports all hand out this same object. Values from earlier
     * frames remain until overwritten, and a parsed 0x04 JD response replaces the whole object.
     */
    private BodyFatData bodyFatData = new BodyFatData();

    BroadcastReceiver receiver = new BondStateReceiver(this);

    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    private int state = 2;
    /**
     * Receives the delayed message that scheduleSyncInfo builds, once SyncTimerTask fires.
     */
    Handler handler = new UserInfoHandler(this);
    /**
     * A single Timer thread serves every delayed user-info sync, so SyncTimerTask runs there and
     * not on the caller's thread.
     */
    Timer timer = new Timer();
    /**
     * Each history body-fat record reported by handleData is appended here.
     */
    private ArrayList<BodyFatData> historyList = new ArrayList<>();

    /**
     * Indications need both steps: setCharacteristicNotification only lets Android deliver them
     * locally, and the 0x2902 descriptor write asks the scale to send them. Both
     * aicareIndicateCharacteristic and its descriptor must be non-null. writeDescriptor is
     * asynchronous, so the closing log marks the request and not its completion.
     */
    final void enableAicareIndication() {
        Logger.debug(logTag, "enableAicareIndication");
        gatt.setCharacteristicNotification(aicareIndicateCharacteristic, true);
        BluetoothGattDescriptor descriptor = aicareIndicateCharacteristic.getDescriptor(clientConfigDescriptorUuid);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        Logger.debug(logTag, "enableAicareIndication sync.......................");
    }

    /**
     * Same two-step indication setup as enableAicareIndication, applied to
     * jdIndicateCharacteristic.
     */
    final void enableJdIndication() {
        Logger.debug(logTag, "enableJDIndication");
        gatt.setCharacteristicNotification(jdIndicateCharacteristic, true);
        BluetoothGattDescriptor descriptor = jdIndicateCharacteristic.getDescriptor(clientConfigDescriptorUuid);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        Logger.debug(logTag, "enableJDIndication sync.......................");
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void disconnect() {
        Logger.info(logTag, "disconnect方法被调用");
        // Only asks the stack to disconnect, so gatt stays open and the characteristics stay
        // cached. If that call throws, startScan closes gatt and clears them instead. Nothing
        // happens when connect was never called.
        if (gatt != null)
            try {
                gatt.disconnect();
            } catch (Exception e) {
                startScan();
            }
    }

    public void getDeviceInfo() {
        // First request of the JD chain, setup command 0; the 0xf0 case of handleCommandResponse
        // continues with syncUserInfo(1, userInfos). Without the JD write characteristic this only
        // logs a warning and sends nothing.
        if (jdWriteCharacteristic != null) {
            byte[] b = BodyFatCommands.buildSetupCommand(0, null);
            Logger.info(logTag, "getDeviceInfo");
            jdWriteCharacteristic.setValue(b);
            gatt.writeCharacteristic(jdWriteCharacteristic);
        } else
            Logger.warn(logTag, "mJDWCharacteristic is not found");
    }

    public boolean isAicareReady() {
        // True while the aicare write characteristic is known. syncUserInfo and writeAicare use it
        // to pick between BodyFatProtocol commands and BodyFatCommands setup frames, and startScan
        // makes it false again.
        return aicareCharacteristic != null;
    }

    public void syncAicareTime() {
        // Writes BodyFatProtocol commands 2 and then 3, each after a 200 ms pause that blocks the
        // calling thread. Android's BluetoothGatt handles one operation at a time, so the pause
        // gives the previous write time to finish. Each step has its own try, so an interrupt
        // during the first sleep drops only command 2, and command 3 is still sent.
        Logger.debug(logTag, "syncAicareTime");
        try {
            Thread.sleep(200);
            byte[] b = BodyFatProtocol.buildCommand(2, null, -1, protocolVersion);
            for (int i = 0; i < b.length; i++) {
                Logger.debug(logTag, "b[" + i + "] = " + ByteUtil.toHexString(b[i]));
            }
            writeAicare(b);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(200);
            byte[] b1 = BodyFatProtocol.buildCommand(3, null, -1, protocolVersion);
            for (int i = 0; i < b1.length; i++) {
                Logger.debug(logTag, "b1[" + i + "] = " + ByteUtil.toHexString(b1[i]));
            }
            writeAicare(b1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void syncTime() {
        // Setup command 2 goes to the JD write characteristic. It is reached from the 0xf1 case
        // once the user-info write succeeded, and the 0xf2 case follows with getInfos.
        if (jdWriteCharacteristic != null) {
            byte[] b = BodyFatCommands.buildSetupCommand(2, null);
            Logger.info(logTag, "syncTime");
            jdWriteCharacteristic.setValue(b);
            gatt.writeCharacteristic(jdWriteCharacteristic);
        } else
            Logger.warn(logTag, "mJDWCharacteristic is not found");
    }

    public void getInfos() {
        // Setup command 3 is sent once the time sync is confirmed. handleCommandResponse sends no
        // further request after it.
        if (jdWriteCharacteristic != null) {
            byte[] b = BodyFatCommands.buildSetupCommand(3, null);
            Logger.info(logTag, "getInfos");
            jdWriteCharacteristic.setValue(b);
            gatt.writeCharacteristic(jdWriteCharacteristic);
        } else
            Logger.warn(logTag, "mJDWCharacteristic is not found");
    }

    final void handleCommandResponse(byte[] b) {
        // Dispatches JD replies on byte 1 and chains the setup steps: 0xf0 leads to
        // syncUserInfo(1), a true 0xf1 result leads to syncTime, and a true 0xf2 result leads to
        // getInfos. A false result is only logged, which ends the chain, and unknown instruction
        // bytes are ignored. b needs at least two bytes.
        Map<String, Object> r;
        byte instruction = b[1];
        switch (instruction) {
            case (byte) 0xf0://设备信息
                r = BodyFatCommands.parseResponse(0, b);
                String str = (String) r.get("result");
                Logger.debug(logTag, "str = " + str);
                syncUserInfo(1,userInfos);
                break;
            case (byte) 0xf1://同步用户信息
                r = BodyFatCommands.parseResponse(1, b);
                Boolean b1 = (Boolean) (r.get("result"));
                if (b1)
                    syncTime();
                else
                    Logger.debug(logTag, "写入用户信息失败");
                break;
            case (byte) 0xf2://同步时间
                r = BodyFatCommands.parseResponse(2, b);
                Boolean b2 = (Boolean) (r.get("result"));
                if (b2) {
                    getInfos();
                } else Logger.debug(logTag, "同步时间失败");
                break;
            case 0x04://获取用户体脂数据
                // Only frames longer than 20 bytes are parsed. A parsed record replaces
                // bodyFatData and is reported with protocol 0xff and flag 3, the same flag
                // handleMeasurement uses for a finished measurement.
                if (b.length > 20) {
                    Logger.debug(logTag, "获取用户体脂数据信息");
                    r = BodyFatCommands.parseResponse(4, b);
                    bodyFatData = (BodyFatData) r.get("result");
                    if (bodyFatData != null) {
                        listener.onBodyFatData((byte) 0xff, 3, bodyFatData);
                        Logger.debug(logTag, "bfData = " + bodyFatData.toString());
                    }
                }
                break;
        }
    }


    /**
     * 同步用户信息到秤端
     */
    public void syncUserInfo(int state, UserInfos userInfos) {
        // userInfos must be non-null, because toString runs before any check. With the aicare
        // characteristic, state 0 defers the sync 500 ms through scheduleSyncInfo, state 1 writes
        // at once, and any other state sends nothing. Without it, JD setup command 1 is written
        // whatever the state is.
        Logger.debug(logTag, "user = " + userInfos.toString());
        if (isAicareReady() == true) {
            switch (state) {
                case 0:
                    scheduleSyncInfo(userInfos);
                    break;
                case 1:
                    syncAicareInfo(state, userInfos);
                    break;
            }
        } else {
            Logger.warn(logTag, "mAicareWCharacteristic is not found");
            if (jdWriteCharacteristic != null) {
                Logger.info(logTag, "syncInfo");
                byte[] b = BodyFatCommands.buildSetupCommand(1, userInfos);
                for (int i = 0; i < b.length; i++) {
                    Logger.debug("Test", "b[" + i + "] = " + b[i]);
                }
                jdWriteCharacteristic.setValue(b);
                gatt.writeCharacteristic(jdWriteCharacteristic);
            } else
                Logger.warn(logTag, "mJDWCharacteristic is not found");
        }
    }

    @Override
    public void setListener(BodyFatListener listener) {
        this.listener = listener;
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void connect(Context c, BluetoothDevice device) {
        // With autoConnect false, Android makes one direct connection attempt, and all GATT events
        // go to GattCallback, which holds this manager. context is stored after connectGatt
        // returns, and startScan later uses it to unregister receiver.
        Logger.debug(logTag, "WBYManager.connect");
        gatt = device.connectGatt(c, false, gattCallback);
        this.context = c;
    }

    void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // A missing characteristic is only logged. A read's value does not come back here; it
        // arrives later through the GATT callback.
        if (characteristic != null) {
            gatt.readCharacteristic(characteristic);
            Logger.debug(logTag, "readCharacteristic " + characteristic.getUuid().toString());
        } else
            Logger.debug(logTag, "Battery Level Characteristic is null");
    }

    @Override
    public void startScan() {
        // Tears down the current link. Unregistering the bond receiver swallows any exception,
        // such as the one thrown when it was never registered or when context is still null. gatt
        // is then closed and every cached characteristic cleared, so isAicareReady and the JD
        // methods see nothing until the next connection.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        if (gatt != null) {
            gatt.close();
            gatt = null;
            jdWriteCharacteristic = null;
            jdIndicateCharacteristic = null;
            aicareCharacteristic = null;
            aicareIndicateCharacteristic = null;
            deviceNameCharacteristic = null;
            appearanceCharacteristic = null;
            peripheralPrivacyCharacteristic = null;
            reconnectionAddressCharacteristic = null;
            connParamsCharacteristic = null;
            serviceChangedCharacteristic = null;
        }
    }

    final void handleData(byte[] b) {
        // Frames that pass checkData are live measurements: byte 1 becomes protocolVersion and,
        // for values 0 to 3, chooses the flag for handleMeasurement. For example, b[1] = 0x02
        // gives protocolVersion 2 and flag 2, while b[1] = 0x05 only updates protocolVersion.
        // Every other frame is treated as history.
        if (BodyFatProtocol.checkData(b)) {
            protocolVersion = b[1];
            byte type = b[1];
            // the packet type is passed on as the measurement flag
            switch (type) {
                case 0x00:
                    handleMeasurement((byte) 0, b);
                    break;
                case 0x01:
                    handleMeasurement((byte) 1, b);
                    break;
                case 0x02:
                    handleMeasurement((byte) 2, b);
                    break;
                case 0x03:
                    handleMeasurement((byte) 3, b);
                    break;
            }
        } else {
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                str.append(ByteUtil.toHexString(b[i]));
            }
            Logger.debug("16\u6574bvalue1", str.toString());
            // History entries keyed aicare_wei go to onWeightData. aicare_fat entries are reported
            // with flag 4 and the protocolVersion of the last checked frame, and are kept in
            // historyList. Other keys are ignored.
            Map<String, Object> map = BodyFatProtocol.getHistoryData(b);
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getKey()).equals("aicare_wei")) {
                    Logger.debug("lin", "historylist1");
                    listener.onWeightData((WeiRecord) entry.getValue());
                } else if (((String) entry.getKey()).equals("aicare_fat")) {
                    Logger.debug("lin", "historylist");
                    listener.onBodyFatData(protocolVersion, 4, (BodyFatData) entry.getValue());
                    historyList.add((BodyFatData) entry.getValue());
                }
            }
            Logger.debug("lin", historyList.size() + "");
        }
    }

    /**
     * 同步用户信息到秤端
     */
    public void syncAicareInfo(int state, UserInfos userInfos) {
        // Writes BodyFatProtocol commands 0 and 1 with the user's data, 200 ms apart, and for any
        // state other than 1 then runs syncAicareTime. syncUserInfo passes state 1 on its direct
        // path, so that path skips the time sync. Any exception in the second step, an interrupted
        // sleep included, drops command 1 but not the time sync.
        Logger.debug(logTag, "syncAicareInfo");
        byte[] b = BodyFatProtocol.buildCommand(0,
                userInfos, -1, protocolVersion);
        for (int i = 0; i < b.length; i++) {
            Logger.debug(logTag, "b[" + i + "] = " + ByteUtil.toHexString(b[i]));
        }
        writeAicare(b);
        try {
            Thread.sleep(200);
            byte[] b1 = BodyFatProtocol.buildCommand(1,
                    userInfos, -1, protocolVersion);
            for (int i = 0; i < b1.length; i++) {
                Logger.debug(logTag, "b1[" + i + "] = " + ByteUtil.toHexString(b1[i]));
            }
            writeAicare(b1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (state != 1) {
            syncAicareTime();
        }
    }

    public void writeAicare(byte[] b) {
        // The frame is silently dropped when the aicare characteristic is missing or byte 7 equals
        // 0xff. Every command passed in therefore needs at least 8 bytes.
        if (isAicareReady() == true) {
            if (b[7] != (byte) 0xff) {
                aicareCharacteristic.setValue(b);
                gatt.writeCharacteristic(aicareCharacteristic);
            }
        }
    }

    public void changeUnit(int value) {
        Logger.debug(logTag, "changeUnit");
        // Builds BodyFatProtocol command 4 with value as its parameter and the current
        // protocolVersion. It goes through writeAicare, so nothing is sent without the aicare
        // characteristic.
        byte[] b = BodyFatProtocol.buildCommand(4, null, value, protocolVersion);
        for (int i = 0; i < b.length; i++)
            Logger.debug(logTag, "b[" + i + "] = " + b[i]);
        writeAicare(b);
    }

    public void scheduleSyncInfo(UserInfos userInfos) {
        // A still-pending task is cancelled, so of several calls within 500 ms only the last one's
        // message is posted. SyncTimerTask reads the message field when it fires, and the user
        // info travels in its bundle under aicare-user. A fresh Message is built each time because
        // an Android Message can be sent only once.
        if (timer != null && syncTask != null)
            syncTask.cancel();
        syncTask = new SyncTimerTask();
        message = new Message();
        messageBundle = new Bundle();
        messageBundle.putSerializable("aicare-user", userInfos);
        message.setData(messageBundle);
        timer.schedule(syncTask, 500);
    }

    //判断设备中是否有aicare_uuid这个特殊的服务
    boolean hasAicareService(List<BluetoothGattService> services) {
        // Returns true at the first service whose UUID equals jdServiceUuid. It returns false when
        // none matches, an empty list included; aicareServiceUuid is not checked.
        Iterator<BluetoothGattService> iterator = services.iterator();
        while (iterator.hasNext()) {
            BluetoothGattService service = iterator.next();
            if (service.getUuid().equals(jdServiceUuid)) {
                Logger.info("" + String.valueOf(BodyFatScaleManager.class), "has aicare uuid");
                return true;
            }
        }
        Logger.info("" + String.valueOf(BodyFatScaleManager.class), "no aicare uuid");
        return false;
    }


    private void handleMeasurement(byte flag, byte[] b) {
        // Walks the parsed entries in the map's iteration order, updating bodyFatData as it goes.
        // change and stable set the weight and report it at once with kinds 1 and 2. Other numeric
        // keys only fill fields, adc is also sent to onAdc, and each status key forwards its
        // String value to onStatus. Unknown keys are ignored.
        Map<String, Object> map = BodyFatProtocol.parseDataType(b);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Logger.debug(logTag, "Aicare map = " + (String) entry.getKey() + "--->" + entry.getValue());
            if (((String) entry.getKey()).equals("change")) {
                // Each numeric entry is cast to double, so the map must box these values as
                // Double, or a ClassCastException follows.
                bodyFatData.setWeight(((double) (entry.getValue())));
                if (bodyFatData != null) {
                    listener.onBodyFatData(flag, 1, bodyFatData);
                }
                Logger.debug(logTag, "bfData = " + bodyFatData.toString());
            } else if (((String) entry.getKey()).equals("stable")) {
                bodyFatData.setWeight(((double) (entry.getValue())));
                if (bodyFatData != null) {
                    listener.onBodyFatData(flag, 2, bodyFatData);
                }
                Logger.debug(logTag, "bfData = " + bodyFatData.toString());
            } else if (((String) entry.getKey()).equals("wei")) {
                bodyFatData.setWeight(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("bmi")) {
                bodyFatData.setBmi(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("bfr")) {
                bodyFatData.setBfr(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("sfr")) {
                bodyFatData.setSfr(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("uvi")) {
                bodyFatData.setUvi(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("rom")) {
                bodyFatData.setRom(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("bmr")) {
                // The parsed bmr is multiplied by ten before storing; for example, 150.0 becomes
                // 1500.0.
                bodyFatData.setBmr(((double) (entry.getValue())) * 10);
            } else if (((String) entry.getKey()).equals("bm")) {
                bodyFatData.setBm(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("vwc")) {
                bodyFatData.setVwc(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("age")) {
                // Keeps the digits before the dot of the value's text: a Double 25.0 prints as
                // 25.0 and becomes 25. The text must contain a dot, or substring throws.
                String str1 = String.valueOf(entry.getValue());
                int dotPosition = str1.indexOf(".");
                String str2 = str1.substring(0, dotPosition);
                bodyFatData.setAge(Integer.valueOf(str2));
            } else if (((String) entry.getKey()).equals("pp")) {
                bodyFatData.setPp(((double) (entry.getValue())));
            } else if (((String) entry.getKey()).equals("over") && entry.getValue().equals("over")) {
                if (bodyFatData != null) {
                    listener.onBodyFatData(flag, 3, bodyFatData);
                    Logger.debug(logTag, "bfData = " + bodyFatData.toString());
                }
            } else if (((String) entry.getKey()).equals("adc")) {
                Logger.debug(logTag, "检查adc=" + entry.getValue());
                listener.onAdc((double) (entry.getValue()));
                if (bodyFatData != null)
                    bodyFatData.setAdc((double) (entry.getValue()));
            } else if (((String) entry.getKey()).equals("weighing_ok")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("low_power")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("low_voltage")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("weighing_error")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("weighing_timeout")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("weighing_unstabale")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("change_unit_success")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("change_unit_failed")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("set_time_success")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("set_time_failed")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("set_user_success")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("set_user_failed")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("data_start_send")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("data_measured_ing")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("data_error")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("adc_measured_ing")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("adc_error")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("user_id")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("mcu_date")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("mcu_time")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("no_aicare_wei_and_adc")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("no_aicare_fat_data")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("no_aicare_datas")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("history_data_start_send")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("history_data_send_over")) {
                listener.onStatus((String) entry.getValue());
            } else if (((String) entry.getKey()).equals("temp")) {
                listener.onStatus((String) entry.getValue());
            }
        }
    }

    /**
     * Runs on the Timer thread and only sends message to handler, so the sync continues in
     * UserInfoHandler rather than on the Timer thread.
     */
    private class SyncTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendMessage(message);
        }
    }

}
