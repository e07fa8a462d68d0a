/*
 * Global foreground flag, read and written directly without synchronization.
 */
package com.fenvatia.blesdk.common;

/**
 * 应用前后台状态
 */
public class AppStatus {
	public static boolean isForeground;
}
