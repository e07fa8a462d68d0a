/*
 * Turns the server's province, city, area and store tree into one flat row per store and bulk
 * inserts the rows into the Store2 table. Parsing and inserting run on a new thread with the
 * application context, not the splash fragment. The reply's timestamp is stored in preferences
 * only after a complete insert. A reply without data or provinces does nothing.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class StoreSyncCallback implements JsonCallback {
	final SplashFragment owner;

	StoreSyncCallback(SplashFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		try {
			if(!response.has("data")) {
				return;
			}

			JSONObject data = response.getJSONObject("data");
			String timestamp = data.optString("timestamp");
			// From here the work runs on its own thread, so onResponse returns before any row is
			// written.
			if(data.has("provinces")) {
				(new Thread(() -> {
					try {
						JSONArray provinces = data.optJSONArray("provinces");
						List rows = new ArrayList<>();
						int provinceCount = provinces.length();

						for(int i = 0; i < provinceCount; ++i) {
							JSONObject province = provinces.getJSONObject(i);
							int provinceId = province.optInt("id");
							String provinceName = province.optString("name");
							// getJSONArray throws when a province, city or area lacks its child
							// array. The catch below then drops the whole sync, so nothing is
							// inserted and the timestamp is unchanged.
							JSONArray cities = province.getJSONArray("cities");

							for(int j = 0; j < cities.length(); ++j) {
								JSONObject city = cities.getJSONObject(j);
								int cityId = city.optInt("id");
								String cityName = city.optString("name");
								JSONArray areas = city.getJSONArray("areas");

								for(int k = 0; k < areas.length(); ++k) {
									JSONObject area = areas.getJSONObject(k);
									int areaId = area.optInt("id");
									String areaName = area.optString("name");
									JSONArray stores = area.getJSONArray("stores");

									for(int m = 0; m < stores.length(); ++m) {
										JSONObject store = stores.getJSONObject(m);
										String storeId = store.optString("id");
										String storeName = store.optString("name");
										// Each row repeats the ids and names of its parents.
										// Example: one province with two cities, each holding one
										// area of three stores, yields six rows that all carry
										// that province.
										ContentValues values = new ContentValues(8);
										values.put("store_id", storeId);
										values.put("name", storeName);
										values.put("province_id", provinceId);
										values.put("province", provinceName);
										values.put("city_id", cityId);
										values.put("city", cityName);
										values.put("area_id", areaId);
										values.put("area", areaName);
										rows.add(values);
									}
								}
							}
						}

						// A tree without stores inserts nothing and keeps the old timestamp.
						if(rows.size() == 0) {
							return;
						}

						// Builds a text dump of the rows when the flag is set; the dump is not used
						if(PathConfig.enabled) {
							String dump = "";

							ContentValues row;
							for(Iterator iterator = rows.iterator(); iterator.hasNext(); dump = dump + row.toString() + "\n") {
								row = (ContentValues)iterator.next();
							}
						}

						ContentValues[] valuesArray = (ContentValues[])rows.toArray(new ContentValues[rows.size()]);
						if(valuesArray != null) {
							int inserted = ThinApp.instance.getContentResolver().bulkInsert(ThinContract.Store2.contentUri, valuesArray);
							// The timestamp is saved only when every row was stored
							if(inserted == valuesArray.length) {
								PrefsHelper.putString(ThinApp.instance, "pref_store_timestamp", timestamp);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				})).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFail(String message) {
	}
}
