/*
 * Holds one BLE product's description as parsed from a JSON object, including the service and
 * characteristic UUIDs used to read from and write to the device. The constructor copies each key
 * once, and the four UUID getters choose at call time between the camel-case and all-lowercase
 * spelling of the same key. toJson writes back only the five descriptive fields, so the UUIDs are
 * lost in a round trip through it.
 */
package com.fenvatia.blesdk.bluetooh.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BleProductInfo {
	private String deviceName;
	private String productBuyUrl;
	private String productDescription;
	private String productImageUrl;
	private String productName;
	private String readFeaturesUUID;
	private String readServiceUUID;
	private String readFeaturesUuidAlt;
	private String readServiceUuidAlt;

	private String writeFeaturesUUID;
	private String writeServiceUUID;
	private String writeFeaturesUuidAlt;
	private String writeServiceUuidAlt;

	/**
	 * optString returns "" for a missing key, so every field is non-null. The camel-case and
	 * all-lowercase UUID keys are read into separate fields, and the getters fall back to the
	 * all-lowercase value when the camel-case one is empty.
	 */
	public BleProductInfo(JSONObject bleProductJson){
		this.deviceName = bleProductJson.optString("deviceName");
		this.productBuyUrl = bleProductJson.optString("productBuyUrl");
		this.productDescription = bleProductJson.optString("productDescription");
		this.productImageUrl = bleProductJson.optString("productImageUrl");
		this.productName = bleProductJson.optString("productName");
		this.readFeaturesUUID = bleProductJson.optString("readFeaturesUUID");
		this.readServiceUUID = bleProductJson.optString("readServiceUUID");
		this.readFeaturesUuidAlt = bleProductJson.optString("readfeaturesuuid");
		this.readServiceUuidAlt = bleProductJson.optString("readserviceuuid");
		this.writeFeaturesUUID = bleProductJson.optString("writeFeaturesUUID");
		this.writeServiceUUID = bleProductJson.optString("writeServiceUUID");
		this.writeFeaturesUuidAlt = bleProductJson.optString("writefeaturesuuid");
		this.writeServiceUuidAlt = bleProductJson.optString("writeserviceuuid");
	}

	/**
	 * Example: a JSON object holding only readfeaturesuuid leaves readFeaturesUUID as "", so the
	 * lowercase value is returned; when neither key is present the result is "". The other three
	 * UUID getters follow the same rule.
	 */
	public String getReadFeaturesUUID(){
		return readFeaturesUUID.isEmpty() ? readFeaturesUuidAlt : readFeaturesUUID;
	}

	public String getReadServiceUUID(){
		return readServiceUUID.isEmpty() ? readServiceUuidAlt : readServiceUUID;
	}

	public String getWriteFeaturesUUID(){
		return writeFeaturesUUID.isEmpty() ? writeFeaturesUuidAlt : writeFeaturesUUID;
	}

	public String getWriteServiceUUID(){
		return writeServiceUUID.isEmpty() ? writeServiceUuidAlt : writeServiceUUID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getProductName() {
		return productName;
	}

	public String toJson(){
		JSONObject obj=new JSONObject();
		// If a put throws, the stack trace is printed and the fields added so far are still
		// serialised.
		try {
			obj.put("deviceName",deviceName);
			obj.put("productBuyUrl",productBuyUrl);
			obj.put("productDescription",productDescription);
			obj.put("productImageUrl",productImageUrl);
			obj.put("productName",productName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	return obj.toString();
	}
}
