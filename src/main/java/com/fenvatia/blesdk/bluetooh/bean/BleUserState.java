/*
 * Tracks a scale user, the last weight and whether the user is ready; weight starts at 0 and ready
 * at false until their setters are called.
 */
package com.fenvatia.blesdk.bluetooh.bean;

import com.fenvatia.blesdk.external.BleUserBase;

public class BleUserState {
	private BleUserBase user;
	private float weight=0;
	private boolean ready = false;

	public boolean isReady() {
		return ready;
	}

	public BleUserBase getUser() {
		return user;
	}

	public float getWeight() {
		return weight;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setUser(BleUserBase user) {
		this.user = user;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
