/*
 * Runs the owner's sync-manager global-setting handler with a null byte array, off the caller's
 * thread.
 */
package com.fenvatia.blesdk.framewrok.core;

class SyncStartTask implements Runnable {
    final BleFactory owner;

    SyncStartTask(BleFactory owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dataSyncManager.handleGlobalSetting((byte[]) null);
    }
}
