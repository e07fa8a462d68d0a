/*
 * Sends one command per call on a single background thread that all managers share. sendData
 * records the action and extra, then queues a task. The task builds the frame through the
 * subclass's buildSendData, writes it, repeats the write when the subclass asks for resends, and
 * reports the result to the optional callback. Each write goes through the connected client's
 * write request queue, then the thread pauses before the next write.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.framewrok.core.AbstractClientBle;
import com.fenvatia.blesdk.framewrok.core.BleFactory;
import com.fenvatia.blesdk.framewrok.core.GattCharacteristicWrapper;
import com.fenvatia.blesdk.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 指令发送基类：子类按action组帧，写入写通道并按需重发。
 * 所有指令在同一线程依次发送，每次写入后等待getResendSleepTime毫秒，让请求队列先写出当前的值
 */
public abstract class AbstractBleManager {

	/**
	 * This field is static, so every subclass and instance shares one thread, and commands from
	 * all managers run one at a time in the order they were queued.
	 */
	private static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	private int action;

	private Object extra;

	public int getAction() {
		return action;
	}

	public Object getExtra() {
		return extra;
	}

	/**
	 * Returning null here makes writeData return false, so a subclass that does not override this
	 * method always reports failure.
	 */
	protected byte[] buildSendData() {
		return null;
	}

	public int getResendTimes() {
		return 0;
	}

	public boolean isResend() {
		return false;
	}

	/**
	 * Used as the pause after every write in writeData, successful or not.
	 */
	public int getResendSleepTime() {
		return 300;
	}

	/**
	 * 发送指令
	 * 
	 * @param action 指令类型
	 * @param extra 指令参数
	 * @param callback 发送结果，可为null
	 */
	public void sendData(final int action, Object extra, final BleBussinessCallbak callback) {
		this.action = action;
		this.extra = extra;
		sendExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = buildSendData();
				boolean result = writeData(data);
				// The loop only continues while writes succeed. For example, with isResend true
				// and getResendTimes 2, the frame is written at most three times, and it stops
				// after the first write that fails.
				int times = isResend() ? getResendTimes() : 0;
				for (int i = 0; i < times && result; i++) {
					result = writeData(data);
				}
				if (callback != null) {
					callback.onResult(action, result);
				}
			}
		});
	}

	private boolean writeData(byte[] data) {
		AbstractClientBle client = BleFactory.getInstance().getClientBle();
		// Fails without writing when there is no frame, no client, or no write characteristic.
		if (data == null || client == null || client.getGatt() == null) {
			return false;
		}
		GattCharacteristicWrapper ch = client.getGatt();
		ch.writeValue(data);
		// The characteristic UUID string is passed as the from argument of the queued write
		// request.
		boolean result = client.requestWriteCharacteristic(BleFactory.getConnectedDeviceMac(), ch, ch.getUuid().toString());
		Log.debug("AbstractBleManager", "send action:" + action + " data:" + ByteUtils.toHexString(data) + " result:" + result);
		try {
			Thread.sleep(getResendSleepTime());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}
}
