/*
 * Builds a two-column province and city picker: the left list shows province names and the right
 * list shows the cities that a name-keyed map holds for the selected province. refreshData must
 * run after initView, because it fills both columns and attaches new adapters to the list views
 * that initView creates. A left click refills the shared city list in place and redraws both
 * lists. A right click ties the city row to the current province and reports both indices and
 * names to the listener. Both adapters read the outer selection fields on every redraw, so moving
 * a highlight means changing those fields and then notifying the adapters.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.model.City;
import com.valrara.thin.model.Province;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selection state lives in the outer fields rather than in the adapters, so the click handlers and
 * refreshData change highlights only through these fields.
 */
public class ChooseCityHolder extends BaseWidgetHolder<List<List<String>>>{
	
	private ListView mLeftListView;// 左边列表,默认为省份
	
	private ListView mRightListView;
	
	private LeftAdapter mLeftAdapter;// 左边适配器
	
	private RightAdapter mRightAdapter;// 右边适配器
	
	// 记录上一次选中的项目位置
	private int mLeftSelectedIndex = 0;
	
	/**
	 * Row of the chosen city. A province click leaves it unchanged, so it keeps pointing at the
	 * same row number in whatever city list is shown.
	 */
	private int mRightSelectedIndex = 0;
	
	// 记录上一次点击选中的先前的位置
	private int mLeftSelectedIndexRecord = mLeftSelectedIndex;
	
	private int mRightSelectedIndexRecord = mRightSelectedIndex;

	/**
	 * Lets a left click repaint the previous row grey at once, before the adapter redraw runs.
	 */
	private View mLeftRecordView = null;// 记录上一次点击的view
	
	/**
	 * Cleared once the default row 0 has been drawn selected and stored in mLeftRecordView, so
	 * later redraws of row 0 do not overwrite a view picked by a click.
	 */
	private boolean mIsFirstMeasureLeft = true;// 左边列表是否第一次绘制
	
	private boolean mIsFirstMeasureRight = true;// 右边列表是否第一次绘制
	
	protected List<String> mFirstColumnData;// 第一列数据

	protected String mCurrentFirstData;
	
	private List<Province> mDataList;// 原始数据
	
	protected List<String> mSecondColumnData;// 第二列数据
	
	/**
	 * Maps a province name to its cities, so a province name with no entry gives an empty right
	 * column.
	 */
	private Map<String, ArrayList<City>> mCities = RegionQuery.queryCitiesByProvince(mContext);// 城市信息
	
	/**
	 * May stay null; right clicks then only move the highlight.
	 */
	private OnRightListViewItemSelectedListener mOnRightListViewItemSelectedListener;
	
	public ChooseCityHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// The layout must contain listView1 and listView2, since both are used without a null
		// check.
		View view = View.inflate(mContext, R.layout.layout_holder_subject, null);
		mLeftListView = (ListView) view.findViewById(R.id.listView1);
		mRightListView = (ListView) view.findViewById(R.id.listView2);
		
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
				// Background colours are swapped by hand here and then settled again by the
				// notifyDataSetChanged calls below.
				mLeftSelectedIndex = position;
				if (mLeftRecordView != null) {
					mLeftRecordView.setBackgroundResource(R.color.bg_selection_menu_unselected);
				}
				itemView.setBackgroundResource(R.color.white);
				mLeftRecordView = itemView;
				
				// The province name is the key into mCities; for example, a click on row 2 loads
				// the cities of the third province.
				mCurrentFirstData = mFirstColumnData.get(position);
				
				List<City> list = mCities.get(mCurrentFirstData);
				// Cleared and refilled in place because this same list object is the right
				// adapter's data.
				mSecondColumnData.clear();
				if (list != null) {
					for (City city : list) {
						mSecondColumnData.add(city.name);
					}
				}
				// Passes the current city row on unchanged; whether it shows as selected is
				// decided in RightAdapter.getView.
				mRightAdapter.setDataList(mSecondColumnData,mRightSelectedIndex);
				mRightAdapter.notifyDataSetChanged();
				mLeftAdapter.notifyDataSetChanged();
			}
		});
		
		mRightListView.setOnItemClickListener((parent, itemView, position, id) -> {
            
            mRightSelectedIndex = position;
            // Records the province this city belongs to, which is the condition RightAdapter
            // checks before colouring a row.
            mLeftSelectedIndexRecord = mLeftSelectedIndex;
            mRightAdapter.notifyDataSetChanged();
            if(mOnRightListViewItemSelectedListener != null){
            	
            	// The row number indexes the same list the right adapter displays, so the reported
            	// name matches the tapped row.
            	String secondData = mSecondColumnData.get(mRightSelectedIndex);
            	mOnRightListViewItemSelectedListener.onItemSelected(mLeftSelectedIndex, mRightSelectedIndex,mCurrentFirstData,secondData);
            }
        });
		
		return view;
	}

	private static class LeftViewHolder{
		
		TextView leftText;
		
		View backgroundView;
		
	}
	
	private static class RightViewHolder{
		
		TextView rightText;
		
	}
	
	private class LeftAdapter extends BaseAdapter {

		private List<String> mLeftDataList;

		/**
		 * Writes the default row into the outer field that getView compares against.
		 */
		public LeftAdapter(List<String> leftDataList,int defaultIndex) {

			mLeftDataList = leftDataList;
			mLeftSelectedIndex = defaultIndex;

		}

		@Override
		public int getCount() {
			return mLeftDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLeftDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeftViewHolder mViewHolder;
			// New rows cache their child views in the tag; recycled rows take the cached holder
			// back.
			if (convertView == null) {
				mViewHolder = new LeftViewHolder();
				convertView = View.inflate(mContext, R.layout.layout_normal_menu_item, null);
				mViewHolder.leftText = (TextView) convertView.findViewById(R.id.group_textView);
				mViewHolder.backgroundView = convertView.findViewById(R.id.ll_main);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (LeftViewHolder) convertView.getTag();
			}

			mViewHolder.leftText.setText(mLeftDataList.get(position));

			// 设置选中颜色
			if (mLeftSelectedIndex == position) {
				mViewHolder.leftText.setTextColor(mContext.getResources().getColor(R.color.btn_like_checked_color));
				mViewHolder.backgroundView.setBackgroundResource(R.color.white);
				// Only a default selection at row 0 is captured here; any other selected row is
				// repainted by redraws alone.
				if (position == 0 && mIsFirstMeasureLeft) {
					mIsFirstMeasureLeft = false;
					mLeftRecordView = convertView;
				}
			} else {
				mViewHolder.leftText.setTextColor(mContext.getResources().getColor(R.color.default_text_black_color));
				mViewHolder.backgroundView.setBackgroundResource(R.color.bg_selection_menu_unselected);
			}
			return convertView;
		}

	}

	private class RightAdapter extends BaseAdapter {

		private List<String> mRightDataList;

		/**
		 * Writes the default row into the outer field that getView reads.
		 */
		public RightAdapter(List<String> _rightDataList,int defaultIndex) {

			mRightDataList = _rightDataList;
			mRightSelectedIndex = defaultIndex;

		}

		@Override
		public int getCount() {
			return mRightDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRightDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RightViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new RightViewHolder();
				convertView = View.inflate(mContext, R.layout.layout_child_menu_item, null);
				mViewHolder.rightText = (TextView) convertView.findViewById(R.id.child_textView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (RightViewHolder) convertView.getTag();
			}

			mViewHolder.rightText.setText(mRightDataList.get(position));

			// 设置选中颜色
			if (mRightSelectedIndex == position && mLeftSelectedIndex == mLeftSelectedIndexRecord ) {
				// Both conditions must hold. With refreshData(list, 2, 1), row 1 is coloured while
				// province 2 is selected; after a click on province 0 the row stays 1 but 0
				// differs from the record 2, so no city is coloured.
				mViewHolder.rightText.setTextColor(mContext.getResources().getColor(R.color.btn_like_checked_color));
			} else {
				mViewHolder.rightText.setTextColor(mContext.getResources().getColor(R.color.default_text_black_color));
			}
			return convertView;
		}


		/**
		 * 每次切换左边状态时多需要更新右边选中值，则需要去除上一次记录，重新渲染
		 * @param rightDataList 新的数据
		 * @param defaultRightIndex 默认右边选中项目
		 */
		public void setDataList(List<String> rightDataList, int defaultRightIndex){
			// Nothing is redrawn here, so callers must call notifyDataSetChanged afterwards.
			this.mRightDataList = rightDataList;
			ChooseCityHolder.this.mRightSelectedIndex = defaultRightIndex;
		}
	}
	
	/**
	 * leftSelectedIndex must index an existing province, because the name at that index is read
	 * below. Setting the record equal to it makes the default city show as selected.
	 */
	public void refreshData(List<Province> provinceList,int leftSelectedIndex,int rightSelectedIndex){
		
		mDataList = provinceList;
		mLeftSelectedIndex = leftSelectedIndex;
		mRightSelectedIndex = rightSelectedIndex;
		
		mLeftSelectedIndexRecord = mLeftSelectedIndex;
		mRightSelectedIndexRecord = mRightSelectedIndex;
		
		// Both lists are created once and then reused, which keeps the adapter's reference to them
		// valid across later calls.
		if (mFirstColumnData == null) {
			mFirstColumnData = new ArrayList<>();
		}
		
		if (mSecondColumnData == null) {
			mSecondColumnData = new ArrayList<>();
		}
		
		mFirstColumnData.clear();
		mSecondColumnData.clear();
		for (Province province : provinceList) {
			mFirstColumnData.add(province.name);
		}		
		
		//左侧省级列表
		mLeftAdapter = new LeftAdapter(mFirstColumnData,mLeftSelectedIndex);
		// The right column is filled from the cities of the province at leftSelectedIndex.
		mCurrentFirstData = mFirstColumnData.get(mLeftSelectedIndex);
		
		//右侧市级列表
		List<City> list = mCities.get(mCurrentFirstData);
		if (list != null) {
			for (City city : list) {
				mSecondColumnData.add(city.name);
			}
		}
		// New adapters are created on every call; setAdapter below makes both lists draw from the
		// new data.
		mRightAdapter = new RightAdapter(mSecondColumnData,mRightSelectedIndex);
		
		mLeftListView.setAdapter(mLeftAdapter);
		mRightListView.setAdapter(mRightAdapter);
	}
	
	/**
	 * 获取两个省市的选择值
	 */
	public interface OnRightListViewItemSelectedListener {
		/**
		 * 右侧列表项被选中时回调
		 */
		void onItemSelected(int index, int index2,String mFirstData,String mSecondData);
	}

	/**
	 * The listener fires only on right-column clicks, never on province clicks.
	 */
	public void setOnRightListViewItemSelectedListener(OnRightListViewItemSelectedListener _OnRightListViewItemSelectedListener) {
		mOnRightListViewItemSelectedListener = _OnRightListViewItemSelectedListener;
	}

	@Override
	public void refreshView(List<List<String>> data) {
		
	}

	public void clearSelectedInfo() {
		
	}
}
