/*
 * Describes one BLE request: its type, target address and optional characteristic and UUID.
 * Requests are compared by type and address.
 */
package com.fenvatia.blesdk.framewrok.core;

public class BleRequest {
	
	/**
	 * Sent in request_failed broadcasts by ordinal, so START_FAILED is 0, TIMEOUT 1 and
	 * RESULT_FAILED 2; reordering changes what receivers get.
	 */
	public enum FailReason { 
		START_FAILED, // 请求最初开始时失败
		TIMEOUT,      // 在超时时间内没能完成
		RESULT_FAILED // 完成, 但返回值不是成功
	}
	
	public RequestType type;
	
	public String address;
	
	public String uuid;
	
	public GattCharacteristicWrapper gatt;

	public int retries = 1;

	public int writeType;
	
	public BleRequest(RequestType requestType, String addr) {
		this.type = requestType;
		this.address = addr;
	}
	
	public BleRequest(RequestType requestType, String addr, GattCharacteristicWrapper gatt) {
		this.type = requestType;
		this.address = addr;
		this.gatt = gatt;
	}
	
	public BleRequest(RequestType requestType, String addr, GattCharacteristicWrapper gatt, String uuid) {
		this.type = requestType;
		this.address = addr;
		this.gatt = gatt;
		this.uuid = uuid;
	}
	
	@Override
	public boolean equals(Object object)
	{
        if (!(object instanceof BleRequest))
            return false;
        BleRequest rc = (BleRequest)object;
        // gatt, uuid, retries and writeType are ignored, so two requests of one type to one
        // address count as equal; address must be non-null.
        return (type == rc.type) && (address.equals(rc.address));
	}

}
