/*
 * Specialises ChooseDataDialog into a province-then-city picker. The constructor loads the
 * provinces and a map of cities keyed by province name, fills the first column with province names
 * and the second with the first province's cities, and preselects the first entry of each.
 * Choosing a province in column 0 rebuilds the city column. Any click dismisses the dialog, and
 * the btn_right button also reports the picked values to the listener.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.model.City;
import com.valrara.thin.model.Province;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseCityDialog extends ChooseDataDialog implements View.OnClickListener {
	private Map<String, ArrayList<City>> mCities;
	private List<Province> mProvinces;
	public ChooseCityDialog(Context context, ChooseDataDialog.OnClickListener onClickListener) {
		super(context,onClickListener);
		mTitle = "选择城市";
		mProvinces = RegionQuery.queryProvinces(mContext);
		mCities = RegionQuery.queryCitiesByProvince(mContext);
		mFirstColumnData = new ArrayList<String>();
		mSecondColumnData = new ArrayList<String>();
		
		if(mProvinces != null && mCities != null){
			for(Province p:mProvinces){
				mFirstColumnData.add(p.name);
			}
			// The first province and its first city start out selected, which needs both lists to
			// be non-empty.
			mCurrentFirstData = mFirstColumnData.get(0);
			List<City> cities = mCities.get(mCurrentFirstData);
			for(City c:cities){
				mSecondColumnData.add(c.name);
			}
			mCurrentSecondData = mSecondColumnData.get(0);
		}else{
			// With no region data the dialog dismisses itself and leaves the columns empty.
			dismiss();
			return;
		}
			
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
		if(v.getId() == R.id.btn_right){
			if(mOnClickListener != null){
				// Values are read from the pickers at confirm time, so the reported city is
				// whatever the second picker shows right then.
				mCurrentSecondData = mSecondPickerView.getCurValue();
				if(mThirdPickerView != null){
					mCurrentThirdData = mThirdPickerView.getCurValue();
				}
				mOnClickListener.onClick(ChooseCityDialog.this, new String[]{mCurrentFirstData,mCurrentSecondData,mCurrentThirdData});
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.dialog_choose_city_layout;
	}

	@Override
	public void onSelect(PickerView view, String text) {
		int columnNo = -1;
		try{
			// The tag holds the column index. Only column 0 is handled, and a tag that is not an
			// Integer throws, which the catch below swallows.
			columnNo = (Integer) view.getTag();
			switch(columnNo){
			case 0:
				mCurrentFirstData = text;
				List<City> cities = mCities.get(mCurrentFirstData);
				mSecondColumnData.clear();
				if(cities != null){
					for(City c:cities){
						mSecondColumnData.add(c.name);
					}
				}
				// A province with no cities leaves the current city null and an empty second
				// column with nothing selected.
				mCurrentSecondData = mSecondColumnData.isEmpty() ? null : mSecondColumnData.get(0);
				mSecondPickerView.setData(mSecondColumnData);
				if(mCurrentSecondData != null){
					mSecondPickerView.setSelected(mCurrentSecondData);
				}
			break;
			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
