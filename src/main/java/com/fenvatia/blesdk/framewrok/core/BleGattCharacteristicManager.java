/*
 * Runs BLE characteristic tasks one at a time on a single background worker thread. addRunnable
 * appends a task to a locked list, then wakes the worker or starts it. processQueue takes tasks
 * from the front of the list, pauses 10 ms, and runs each one outside the lock. The manager also
 * registers with BleFactory as a response callback. On a DISCONNECT or FAIL report it fails the
 * task in progress and empties the list. getInstance hands out one shared instance.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.content.Context;

import com.fenvatia.blesdk.external.BleBussinessDataCallback;
import com.fenvatia.blesdk.external.BleResponse;
import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * gatt operate parameters manage
 * 
 */
public class BleGattCharacteristicManager implements BleBussinessDataCallback {

	private static final String TAG = "j";

	private Lock lock = new ReentrantLock();

	private final Condition condition = lock.newCondition();

	private Thread workerThread;

	private boolean running = false;

	/**
	 * Guarded by lock; tasks leave in insertion order, oldest first.
	 */
	private ArrayList<BleGattcharacteristicRunable> pendingRunnables;

	/**
	 * The last task handed to runRunnable, which may be null; onResponse reads it to report
	 * failure.
	 */
	private BleGattcharacteristicRunable currentRunnable;

	private static BleGattCharacteristicManager instance;

	public BleGattCharacteristicManager(Context ctx) {
		pendingRunnables = new ArrayList<BleGattcharacteristicRunable>();
		currentRunnable = null;
		BleFactory.getInstance().addCallback(this);
	}

	protected class WorkerRunnable implements Runnable {
		@Override
		public void run() {
			processQueue();
		}
	}

	private void startThread() {
		if (running)
			return;
		running = true;
		workerThread = new Thread(new WorkerRunnable(),
				"BleGattCharccteristicManager");
		workerThread.start();
	}

	private void processQueue() {
		while (running) {
			lock.lock();
			try {
				BleGattcharacteristicRunable work = null;

				// Waits only when the list is empty. A signal from addRunnable or a spurious
				// wakeup falls through to the size check below, so work can stay null.
				if (pendingRunnables.size() <= 0) {
					condition.await();
				}

				if (pendingRunnables.size() > 0)
					work = pendingRunnables.remove(0);

				// Released before the sleep and the run, so addRunnable can queue more tasks while
				// one executes.
				lock.unlock();

				Thread.sleep(10);
				runRunnable(work);

			} catch (InterruptedException e) {
				lock.unlock();

				Log.error(TAG, e.getStackTrace().toString());
			}
		}

	}

	/**
	 * 添加蓝牙动作操作任务
	 * 
	 * @param runnable
	 */
	public void addRunnable(BleGattcharacteristicRunable runnable) {
		lock.lock();
		pendingRunnables.add(runnable);

		// If the worker loop is already running, signal wakes it from await. Otherwise startThread
		// creates it, and its first pass sees the task just added.
		if (running) {
			if (workerThread == null) {
				workerThread = new Thread(new WorkerRunnable());
				workerThread.start();
			}
			condition.signal();
		} else {
			startThread();
		}
		lock.unlock();

	}

	public static synchronized BleGattCharacteristicManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new BleGattCharacteristicManager(context);
		}
		return instance;
	}

	private void runRunnable(BleGattcharacteristicRunable command) {
		currentRunnable = command;
		// A null task from an empty wakeup still overwrites currentRunnable before returning.
		if (currentRunnable == null)
			return;

		currentRunnable.run();

	}

	public void clearQueue() {
		if (pendingRunnables != null) {
			pendingRunnables.clear();
		}
	}

	@Override
	public void onResponse(BleResponse response) {
		
		if(response==null)return;
		if(response.getCode()==BleResponse.BleResponseCode.DISCONNECT||response.getCode()==BleResponse.BleResponseCode.FAIL)
		{
			// Holding lock keeps addRunnable from appending while the list is failed and cleared.
			lock.lock();
			//连接断开,释放之前的信道信息
			if (currentRunnable!=null) {
				//若执行中的command未给出回应,给出失败回应
				currentRunnable.notifyResult(false);
			}
			
			clearQueue();	//清除任务队列
			lock.unlock();
		}
		
	}

}
