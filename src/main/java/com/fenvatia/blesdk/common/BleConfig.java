/*
 * Holds one process-wide switch, true until some code sets it false.
 */
package com.fenvatia.blesdk.common;

public class BleConfig {
	public static boolean enabled = true;
}
