/*
 * Shows one fixed toast on ThinApp.instance for each share outcome: cancel, completion or error.
 * None of the callback arguments is read.
 */
package com.valrara.thin.action;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valrara.thin.ThinApp;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;

/**
 * 分享监听器
 */
final class ShareResultListener implements PlatformActionListener {
	@Override
	public void onCancel(Platform platform, int arg1) {
		ToastUtil.show(ThinApp.instance, "取消");
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashmap) {
		ToastUtil.show(ThinApp.instance, "完成");
	}
	
	@Override
	public void onError(Platform platform, int arg1, Throwable throwable) {
		ToastUtil.show(ThinApp.instance, "失败");
	}
}
