/*
 * Runs BLE requests one at a time on a single background thread, so each operation is given to the
 * client before the next one starts. addRequest appends to pendingRequests under queueLock, then
 * wakes the loop or starts it; runQueueLoop waits on queueCondition while the list is empty. Each
 * request is taken off in FIFO order, and processRequest dispatches it by type to the client's
 * direct methods. After a write, if more requests are waiting, the loop blocks until a signal and
 * then schedules a delayed SignalRunnable through the Handler. setBleClient must run before
 * addRequest because it creates the list.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.content.Context;
import android.os.Handler;

import com.fenvatia.blesdk.bluetooh.ByteUtils;
import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 请求命令队列, 缓存当前所有的请求, 单线程保证所有写入需要延时工作, 给对方时间处理
 */

/*
 * ble 队列
 */
public class BleRequestQueue {

    private static final String logTag = "e";
    private Lock queueLock = new ReentrantLock();
    private final Condition queueCondition = queueLock.newCondition();

    /**
     * Lazily created singleton; the context passed to getInstance is used only on the first call,
     * and the constructor does not keep it.
     */
    private static BleRequestQueue instance;

    /**
     * Set true when the thread starts; the loop and SignalRunnable act only while it is true.
     */
    private boolean running = false;

    private ArrayList<BleRequest> pendingRequests = null;
    /**
     * 当前请求
     */
    private BleRequest currentRequest = null;
    /**
     * 蓝牙处理
     */
    private AbstractClientBle bleClient;

    private Thread queueThread;
    /**
     * 延时写入任务
     */
    private SignalRunnable signalTask;

    /**
     * 
     * signal 时使用
     */
    private Handler handler = new Handler();

    public BleRequestQueue(Context context) {

        super();
    }

    public static synchronized BleRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new BleRequestQueue(context);
        }
        return instance;
    }

    /**
     * 处理请求
     */
    private void processRequest(BleRequest r) {
        // Runs even for null, because the loop can wake with an empty list and pass null here.
        currentRequest = r;
        if (currentRequest == null) {
            return;
        }
        // Set before dispatch so the client's characteristicNotification can read the type through
        // getRequest.
        bleClient.setBleRequest(currentRequest);

        boolean result = false;

        // A type not listed here leaves result false and is reported as START_FAILED.
        switch (currentRequest.type) {
        case CONNECT_GATT:
            result = bleClient.connect(currentRequest.address);
            break;
        case DISCOVER_SERVICE:
            result = bleClient.discoverServices(currentRequest.address);
            break;
        case CHARACTERISTIC_INDICATION:
        case CHARACTERISTIC_NOTIFICATION:
        case CHARACTERISTIC_STOP_NOTIFICATION:
            result = bleClient.characteristicNotification(currentRequest.address, currentRequest.gatt);
            break;
        case READ_CHARACTERISTIC:
            result = bleClient.readCharacteristic(currentRequest.address, currentRequest.gatt);
            Log.debug(logTag, "result:" + result);
            break;
        case WRITE_CHARACTERISTIC:
            result = bleClient.writeCharacteristic(currentRequest.address, currentRequest.gatt);
            Log.debug(logTag, "write result:" + result);
            if (currentRequest != null) {
                GattCharacteristicWrapper ch = currentRequest.gatt;
                Log.debug("processrequest", "-------processrequest request add:" + " " + currentRequest.type
                        + " message:" + ((ch != null) ? ByteUtils.toHexString(ch.getValue2()) : "null"));
            }

            break;
        }

        // Only a failure to start is reported here; completion comes later through the client's
        // GATT callbacks.
        if (!result) {
            bleClient.notifyRequestFailed(currentRequest.address, currentRequest.type, BleRequest.FailReason.START_FAILED);
            currentRequest = null;
        }
    }
    /**
     * 开启队列
     */
    private void startQueueThread() {
        // Guard so repeated calls never start a second loop thread.
        if (running) {
            return;
        }
        running = true;
        queueThread = new Thread(new QueueRunnable(), "BleConnectThread");
        queueThread.start();
    }
    /**
     * 队列循环
     */
    private void runQueueLoop() {
        while (running) {
            queueLock.lock();
            try {
                // Waits only when empty, and checks the size again after waking because a signal
                // can arrive while the list is still empty.
                if (pendingRequests.size() <= 0) {
                    queueCondition.await();
                    Log.debug("processrequest", "processrequest todo await......");
                }
                BleRequest req = null;
                if (pendingRequests.size() > 0) {
                    req = pendingRequests.remove(0);
                }
                // Released before the sleep and the dispatch so addRequest can append while a
                // request is being processed.
                queueLock.unlock();
                // Devices whose connected name contains "FENVATIA-SIGNAL-" get a 200 ms pause before
                // each request.
                String name = BleFactory.getConnectedDeviceName();
                if (name != null) {
                    if (name.contains("FENVATIA-SIGNAL-")) {
                        Thread.sleep(200);
                    }
                }
                processRequest(req);

                if (req != null) {
                    // Example: with writes A and B queued, A is sent and the thread then blocks
                    // until some signal. Once woken, it schedules a wake-up 1500 ms ahead and
                    // takes B at once, since the list is not empty.
                    if (req.type == RequestType.WRITE_CHARACTERISTIC && pendingRequests.size() > 0) {
                        queueLock.lock();
                        queueCondition.await();
                        queueLock.unlock();
                        scheduleSignal();
                    }
                }

            } catch (InterruptedException e) {
                // The interruption is logged and the loop continues while running is true.
                queueLock.unlock();
                Log.debug(logTag, e.getStackTrace().toString());
            }
        }
    }

    /**
     * 通知队列继续执行
     */
    class SignalRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Runs on the Handler's thread, so this 10 ms pause does not hold up the queue
                // thread.
                Thread.sleep(10);

                // A ReentrantLock condition may only be signalled while holding its lock.
                queueLock.lock();
                if (running) {
                    queueCondition.signal();
                    Log.debug("processrequest", "-------processrequest SignalRunnable");

                }
                queueLock.unlock();

            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    };
    /**
     * 队列执行循环
     */
    protected class QueueRunnable implements Runnable {

        @Override
        public void run() {

            runQueueLoop();

        }
    }
    /**
     * 延时执行
     */
    public void scheduleSignal() {
        // Cancels any wake-up still pending, so each call moves the single wake-up to 1500 ms
        // after the latest call.
        if (signalTask != null) {
            handler.removeCallbacks(signalTask);
        }
        signalTask = new SignalRunnable();
        handler.postDelayed(signalTask, 1500);
    }



    /**
     * 设置蓝牙client
     * @param bleClient
     */
    public void setBleClient(AbstractClientBle bleClient) {
        this.bleClient = bleClient;
        // Replaces the list, so any requests queued before this call are dropped.
        this.pendingRequests = new ArrayList<BleRequest>();
        Log.debug(logTag, "queryBleRequests:" + (pendingRequests.size()));
    }
    
    /**
     * 清空请求列表
     */
    public void clearPendingRequests() {
        queueLock.lock();
        try {
            // Does nothing when setBleClient has not run yet. The request already being processed
            // is not affected.
            if (null != pendingRequests) {
                pendingRequests.clear();
            }
        } finally {
            queueLock.unlock();
        }
    }
    /**
     * 添加请求
     * @param r
     */
    public void addRequest(BleRequest r) {
        queueLock.lock();
        pendingRequests.add(r);
        // If the loop is already running, signal wakes it; otherwise startQueueThread sets running
        // and starts the thread, which finds the new request in the list.
        if (running) {
            if (queueThread == null) {
                queueThread = new Thread(new QueueRunnable());
                queueThread.start();
            }
            queueCondition.signal();
        } else {
            BleRequestQueue.this.startQueueThread();
        }
        queueLock.unlock();
    }
    /**
     * 将状态传递到client, 类似回调
     * @param connected
     */
    public void forwardState(int connected) {

        // Does nothing until setBleClient has supplied a client.
        if (bleClient != null) {
            bleClient.disconnectByReason(connected);
        }

    }

}
