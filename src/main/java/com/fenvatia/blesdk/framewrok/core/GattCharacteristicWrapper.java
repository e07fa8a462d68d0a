package com.fenvatia.blesdk.framewrok.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.fenvatia.blesdk.external.BLESDK;

import java.util.UUID;

/**
 * The Class GattCharacteristicWrapper.
 */
@SuppressLint("NewApi")
public class GattCharacteristicWrapper {
	/**
	 * The sdk type.
	 */
	private BLESDK sdkType;
	
    /**
     * The android characteristic.
     */
    private BluetoothGattCharacteristic androidCharacteristic;

    private com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic samsungCharacteristic;

    private com.broadcom.bt.gatt.BluetoothGattCharacteristic broadcomCharacteristic;

    private String description;

    /**
     * Instantiates a new gatt characteristic wrapper.
     *
     * @param characteristic the characteristic
     */
    public GattCharacteristicWrapper(final BluetoothGattCharacteristic characteristic) {
    	// The sdk type chosen here decides which of the three characteristic fields the getters
    	// and writeValue read. Each constructor sets only its own field, so the other two stay
    	// null.
    	this.sdkType=BLESDK.ANDROID;
        setAndroidCharacteristic(characteristic);
        initDescription();
    }

    /**
     * Instantiates a new gatt characteristic wrapper.
     *
     * @param characteristic the characteristic
     */
    public GattCharacteristicWrapper(final com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic characteristic) {
    	this.sdkType=BLESDK.SAMSUNG;
        setSamsungCharacteristic(characteristic);
    }

    /**
     * Instantiates a new gatt characteristic wrapper.
     *
     * @param characteristic the characteristic
     */
    public GattCharacteristicWrapper(final com.broadcom.bt.gatt.BluetoothGattCharacteristic characteristic) {
    	this.sdkType=BLESDK.BROADCOM;
        setBroadcomCharacteristic(characteristic);
    }


    /**
     * Inits the description.
     */
    private void initDescription() {
        // Only the Android constructor calls this. The Samsung and Broadcom constructors leave
        // description null.
        description = "Unknown characteristic";
    }

    /**
     * Gets the android characteristic.
     *
     * @return the android characteristic
     */
    protected BluetoothGattCharacteristic getAndroidCharacteristic() {
        return androidCharacteristic;
    }

    /**
     * Gets the samsung characteristic.
     *
     * @return the samsung characteristic
     */
    protected com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic getSamsungCharacteristic() {
        return samsungCharacteristic;
    }

    /**
     * Gets the broadcom characteristic.
     *
     * @return the broadcom characteristic
     */
    protected com.broadcom.bt.gatt.BluetoothGattCharacteristic getBroadcomCharacteristic() {
        return broadcomCharacteristic;
    }

    /**
     * Gets the uuid.
     *
     * @return the uuid
     */
    public UUID getUuid() {
		// Branches on the sdk type fixed at construction. Null is returned only when the type
		// matches none of the three branches.
		if(this.sdkType==BLESDK.ANDROID)
		{
			return getAndroidCharacteristic().getUuid();
        }
		else if(this.sdkType==BLESDK.BROADCOM)
		{
			return getBroadcomCharacteristic().getUuid();
		}
		else if(this.sdkType==BLESDK.SAMSUNG)
		{
			return getSamsungCharacteristic().getUuid();
		}
		return null;
	}

	/**
     * Gets the value.
     *
     * @return the value
     */
    public byte[] getValue2() {
		// The same dispatch as getUuid. The bytes come from whichever platform characteristic the
		// constructor stored.
		if(this.sdkType==BLESDK.ANDROID)
		{
			return getAndroidCharacteristic().getValue();
        }
		else if(this.sdkType==BLESDK.SAMSUNG)
		{
			return samsungCharacteristic.getValue();
		}
		else if(this.sdkType==BLESDK.BROADCOM)
		{
			return broadcomCharacteristic.getValue();
		}
		return null;
	}

	/**
     * Sets the samsung characteristic.
     *
     * @param characteristic the new samsung characteristic
     */
    protected void setSamsungCharacteristic(
            final com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic characteristic) {
        this.samsungCharacteristic = characteristic;
    }

    /**
     * Sets the broadcom characteristic.
     *
     * @param characteristic the new broadcom characteristic
     */
    protected void setBroadcomCharacteristic(
            final com.broadcom.bt.gatt.BluetoothGattCharacteristic characteristic) {
        this.broadcomCharacteristic = characteristic;
    }

    /**
     * Sets the android characteristic.
     *
     * @param characteristic the new android characteristic
     */
    protected void setAndroidCharacteristic(final BluetoothGattCharacteristic characteristic) {
        this.androidCharacteristic = characteristic;
    }

    /**
     * Write value.
     *
     * @param value the value    
     * @return true, if successful
     */
    public boolean writeValue(final byte[] value) {
         	
  		// Returns whatever the matching platform setValue returns. For the Android class this only
  		// sets the locally held value. False is returned when the sdk type matches no branch.
  		if(this.sdkType==BLESDK.ANDROID)
 		{
       	    return getAndroidCharacteristic().setValue(value);
         }
 		else if(this.sdkType==BLESDK.SAMSUNG)
 		{
        	return samsungCharacteristic.setValue(value);
        }
 		else if(this.sdkType==BLESDK.BROADCOM)
 		{
 			return broadcomCharacteristic.setValue(value);		
 		}
 		
 		return false;
    }



}
