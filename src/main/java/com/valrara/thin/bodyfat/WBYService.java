/*
 * Specialises the Bluetooth profile service for a body fat scale by supplying a
 * BodyFatScaleManager as its connection manager and relaying the scale's callbacks to a single
 * MeasureCallback. A bound client obtains the service through WBYBinder.getService(), sets the
 * listener, then sends user info or unit changes, which go straight to the manager.
 */
package com.valrara.thin.bodyfat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class WBYService extends BleProfileService implements BodyFatListener
{

	/**
	 * Created once per service instance and returned by createBinder on every bind, so all clients
	 * share the same binder.
	 */
	private final BleProfileService.LocalBinder binder = new WBYBinder();
	private BroadcastReceiver receiver = new StopServiceReceiver(this);
	/**
	 * Assigned only in createManager, which the base onCreate calls, so sendUserInfos and
	 * sendCommand require the service to have been created.
	 */
	private BodyFatScaleManager commandSender;
	/**
	 * True from onBind or onRebind until onUnbind; onRebind is reached because the base onUnbind
	 * returns true.
	 */
	public boolean bound;
	private MeasureCallback listener;
	/**
	 * Starts as an empty instance so getUserInfos returns non-null until setUserInfos is given
	 * null.
	 */
	private UserInfos userInfos = new UserInfos();

	@Override
	public void onBodyFatData(byte data, int userId, BodyFatData bodyFatData)
	{
		// Scale data that arrives while no screen listens (none set yet, or cleared when the
		// home screen is destroyed) is dropped.
		if (listener != null) listener.onBodyFatData(data, userId, bodyFatData);
	}

	public void setUserInfos(UserInfos userInfos)
	{
		this.userInfos = userInfos;
	}
	
	@Override
	public UserInfos getUserInfos() {
		return userInfos;
	}

	public class WBYBinder extends BleProfileService.LocalBinder
	{
		public WBYService getService()
		{
			return WBYService.this;
		}
	}

	@Override
	protected BleProfileService.LocalBinder createBinder()
	{
		return binder;
	}

	@Override
	protected DeviceConnector<BodyFatListener> createManager()
	{
		commandSender = new BodyFatScaleManager();
		return commandSender;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		bound = true;
		return super.onBind(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("Talia", "WBYService.onCreate");
		IntentFilter filter = new IntentFilter();
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onRebind(Intent intent)
	{
		bound = true;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		bound = false;
		return super.onUnbind(intent);
	}

	public void setOnBodyFatDataListener(MeasureCallback listener)
	{
		this.listener = listener;
	}


	/**
	 * 开始测量
	 * 
	 * @param userInfo
	 *            传递给设备的用户信息
	 */
	public void sendUserInfos(UserInfos userInfo)
	{
		// Forwards the profile with a fixed first argument of 0x01.
		commandSender.syncUserInfo(0x01, userInfo);
	}

	@Override
	public void onAdc(double adc)
	{
		// Weight readings are dropped while no listener is set.
		if (listener != null) listener.onWeight(adc);
	}

	@Override
	public void onStatus(String weight)
	{
		if (listener != null) listener.onText(weight);
	}

	public void sendCommand(int type)
	{
		// The type goes to changeUnit unchecked.
		commandSender.changeUnit(type);
	}

	@Override
	public void onMessage(String msg)
	{
		Log.i("Talia", msg);
	}

	@Override
	public void onWeightData(WeiRecord weiRecord) {
		if (listener != null) listener.onWeiRecord(weiRecord);
	}

}
