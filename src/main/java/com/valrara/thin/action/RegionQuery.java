/*
 * Reads the store directory table ThinContract.Store2 through the content resolver to feed
 * province, city, area and store choices. Province and area lists add SQL group by to the
 * selection to get one row per id, while the city and store methods bucket rows into maps keyed by
 * province name or area name. Each method closes its cursor in finally and returns null when
 * nothing matches or the query throws, so callers must handle null rather than an empty
 * collection.
 */
package com.valrara.thin.action;

import android.content.Context;
import android.database.Cursor;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.Area;
import com.valrara.thin.model.City;
import com.valrara.thin.model.Province;
import com.valrara.thin.model.Store;
import com.valrara.thin.provider.ThinContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店查询
 */
public class RegionQuery {
	/**
	 * Query province list
	 */
	public final static List<Province> queryProvinces(Context context) {
		Cursor cursor = null;
		try {
			// The always-true 0=0 carries a GROUP BY in the selection text, since
			// ContentResolver.query takes no group-by argument; e.g. ten stores in two provinces
			// give two rows.
			cursor = context.getContentResolver().query(ThinContract.Store2.contentUri, new String[] { "province_id", "province" }, "0=0 group by province_id", null, null);
			// An empty result returns null, not an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<Province> list = new ArrayList<Province>();
				while (cursor.moveToNext()) {
					Province province = new Province();
					province.id = cursor.getString(0);
					province.name = cursor.getString(1);
					list.add(province);
				}
				return list;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Query city map
	 */
	public final static Map<String, ArrayList<City>> queryCitiesByProvince(Context context) {
		Cursor cursor = null;
		try {
			// One row per city_id, keyed by province name rather than id, so callers look cities
			// up by the name from the province list.
			cursor = context.getContentResolver().query(ThinContract.Store2.contentUri, new String[] { "province", "city_id", "city" }, "0=0 group by city_id", null, null);
			if (cursor != null && cursor.getCount() > 0) {
				Map<String, ArrayList<City>> map = new HashMap<String, ArrayList<City>>();
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					
					ArrayList<City> list = null;
					// A bucket is made on first sight of a name; e.g. rows (A,1,x), (A,2,y),
					// (B,3,z) give A to [x,y] and B to [z].
					if (map.containsKey(name)) {
						list = map.get(name);
					} else {
						list = new ArrayList<City>();
						map.put(name, list);
					}
					City city = new City();
					city.id = cursor.getString(1);
					city.name = cursor.getString(2);
					list.add(city);
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Query store map
	 */
	public final static Map<String, ArrayList<Store>> queryStoresByRegion(Context context, String province, String city) {
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("province").append("=?");
			builder.append(" AND ");
			builder.append("city").append("=?");
			// With PathConfig.enabled false, the store whose id is 0123456 is left out of the
			// result.
			if (!PathConfig.enabled) {
				builder.append(" AND ").append("store_id").append(" <>'").append("0123456").append("'");
			}
			cursor = context.getContentResolver().query(ThinContract.Store2.contentUri, new String[] { "area", "store_id", "name" }, builder.toString(), new String[] { province, city }, null);
			if (cursor != null && cursor.getCount() > 0) {
				Map<String, ArrayList<Store>> map = new HashMap<String, ArrayList<Store>>();
				while (cursor.moveToNext()) {
					// No grouping here, so every store row lands in the list for its area name.
					String name = cursor.getString(0);
					ArrayList<Store> list = null;
					if (map.containsKey(name)) {
						list = map.get(name);
					} else {
						list = new ArrayList<Store>();
						map.put(name, list);
					}
					Store store = new Store();
					store.id = cursor.getString(1);
					store.name = cursor.getString(2);
					list.add(store);
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Query area, store name and store id of the first store in a city
	 */
	public final static String[] queryStoreInfo(Context context, String province, String city) {
		Cursor cursor = null;
		try {
			// The sort text "_id limit 1" appends a LIMIT, so only the row with the lowest _id is
			// read.
			cursor = context.getContentResolver().query(ThinContract.Store2.contentUri, new String[] { "area", "name", "store_id" }, "province=? AND city=?",
					new String[] { province, city }, "_id limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				String area = cursor.getString(0);
				String storeName = cursor.getString(1);
				String storeId = cursor.getString(2);
				// Order is area, store name, store id, unlike the column order of the other
				// queries.
				return new String[] { area, storeName, storeId };
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Query area list
	 */
	public final static List<Area> queryAreas(Context context, String province, String city) {
		Cursor cursor = null;
		try {
			String whereCause = "province" + "=?" + " AND " + "city" + "=?"; 
			// Province and city are bound as arguments, and group by area_id gives one row per
			// area in that city.
			cursor = context.getContentResolver().query(ThinContract.Store2.contentUri, new String[] { "area_id", "area" },
					whereCause + " group by " + "area_id", new String[] { province, city }, null);
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<Area> list = new ArrayList<Area>();
				while (cursor.moveToNext()) {
					Area area = new Area();
					area.id = cursor.getString(0);
					area.name = cursor.getString(1);
					list.add(area);
				}
				return list;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
	
	/**
	 * Query StoreId of Store2 by params
	 */
	public final static String queryStoreId(Context context, String province, String city, String area, String storeName) {
		String storeId = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ThinContract.Store2.contentUri, new String[] { "store_id" }, "province=? AND city=? AND area=? AND name=?",
					new String[] { province, city, area, storeName }, null);
			// Matching is by names only; with several matches the first row's id is returned, and
			// null when none match.
			if (cursor != null && cursor.moveToFirst()) {
				storeId = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return storeId;
	}
}
