/*
 * Fills a two-column area-then-store picker from data that RegionQuery loads for the given city
 * and store. The constructor lists the area names in the first column. Choosing in the first
 * picker (tag 0) rebuilds the second column from that area's stores and selects the first of them.
 * setDefaultStore sets an initial area and store pair.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.model.Area;
import com.valrara.thin.model.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseStoreDialog extends ChooseDataDialog implements View.OnClickListener {
	private Map<String, ArrayList<Store>> mStores;
	private List<Area> mAreas;

	public ChooseStoreDialog(Context context, ChooseDataDialog.OnClickListener listener, String currentCity, String currentStore) {
		super(context, listener);
		mTitle = "选择门店";
		mAreas = RegionQuery.queryAreas(mContext, currentCity, currentStore);
		mStores = RegionQuery.queryStoresByRegion(mContext, currentCity,
				currentStore);
		mFirstColumnData = new ArrayList<String>();
		mSecondColumnData = new ArrayList<String>();
		// With no areas, both columns stay as empty lists.
		if (mAreas == null) {
			return;
		}
		for (Area area : mAreas) {
			mFirstColumnData.add(area.name);
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.dialog_choose_city_layout;
	}

	@Override
	public void onSelect(PickerView pickerView, String value) {
		try {
			// The tag marks the column; selections in other columns change nothing here. Any
			// exception, such as from an area with no stores, is caught and printed.
			int pos = (Integer) pickerView.getTag();
			if (pos == 0) {
				List<Store> stores = mStores.get(value);
				mSecondColumnData.clear();
				for (Store store : stores) {
					mSecondColumnData.add(store.name);
				}
				mCurrentSecondData = mSecondColumnData.get(0);
				mSecondPickerView.setData(mSecondColumnData);
				mSecondPickerView.setSelected(mCurrentSecondData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDefaultStore(String province, String store) {
		mSecondColumnData.clear();
		mCurrentFirstData = province;
		if (mStores != null) {
			List<Store> stores = mStores.get(mCurrentFirstData);
			// The province must be a key of the store map whenever the map is non-null, since the
			// loop reads its list without a null check.
			for (Store remote : stores) {
				mSecondColumnData.add(remote.name);
			}
		}
		mCurrentSecondData = store;
	}

}
