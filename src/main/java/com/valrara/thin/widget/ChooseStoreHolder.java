/*
 * Builds a two-list chooser: the left ListView shows area names, and the right one shows the store
 * names of the chosen area. The store names come from a map keyed by area name that RegionQuery
 * loads in the constructor. initView() inflates the lists and wires their clicks, and
 * refreshData() fills the shared column lists and sets the adapters. Left clicks rebuild the right
 * list in place. Both adapters read the holder's selected indexes directly, and a right click
 * reports both indexes and both texts to the registered listener.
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
import com.valrara.thin.model.Area;
import com.valrara.thin.model.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseStoreHolder extends BaseWidgetHolder<List<List<String>>> {

	private ListView mLeftListView;
	private ListView mRightListView;
	private LeftAdapter mLeftAdapter;
	private RightAdapter mRightAdapter;

	// 在第一个选项中选中的同时有弹出第二个选项
	protected String mCurrentFirstData;
	/**
	 * Both column lists are created once and shared with the adapters, so edits to them show up
	 * after notifyDataSetChanged().
	 */
	protected List<String> mFirstColumnData;
	protected List<String> mSecondColumnData;
	private Map<String, ArrayList<Store>> mStores;
	private List<Area> mDataList;
	private int mLeftSelectedIndex = 0;
	private int mRightSelectedIndex = 0;
	/**
	 * Left index at the time of the last store pick; the right list highlights a row only while
	 * the left selection equals it.
	 */
	private int mLeftSelectedIndexRecord = mLeftSelectedIndex;
	private int mRightSelectedIndexRecord = mRightSelectedIndex;
	/**
	 * Left row currently painted white, kept so that the next left click can restore its
	 * unselected background.
	 */
	private View mLeftRecordView = null;
	private OnRightListViewItemSelectedListener mOnRightListViewItemSelectedListener;
	/**
	 * Lets getView() capture the first bound selected row 0 as mLeftRecordView, once.
	 */
	private boolean mIsFirstMeasureLeft = true;
	private boolean mIsFirstMeasureRight = true;

	public ChooseStoreHolder(Context context,String city,String store) {
		super(context);
		mStores = RegionQuery.queryStoresByRegion(mContext, city, store);
	}

	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.layout_holder_subject,
				null);
		mLeftListView = (ListView) view.findViewById(R.id.listView1);
		mRightListView = (ListView) view.findViewById(R.id.listView2);
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mLeftSelectedIndex = position;
				// The highlight is swapped by hand on the row views, ahead of the adapter redraw
				// below.
				if (mLeftRecordView != null) {
					mLeftRecordView
							.setBackgroundResource(R.color.bg_selection_menu_unselected);
				}
				view.setBackgroundResource(R.color.white);
				mLeftRecordView = view;
				mCurrentFirstData = mFirstColumnData.get(mLeftSelectedIndex);
				// Each area shown on the left must have a store list in the map, since the loop
				// reads it without a null check.
				List<Store> list = mStores.get(mCurrentFirstData);
				mSecondColumnData.clear();
				for (Store remote : list) {
					mSecondColumnData.add(remote.name);
				}
				// mRightSelectedIndex is kept across areas; the adapter colours that row only when
				// the left index matches mLeftSelectedIndexRecord.
				mRightAdapter.setDataList(mSecondColumnData, mRightSelectedIndex);
				mRightAdapter.notifyDataSetChanged();
				mLeftAdapter.notifyDataSetChanged();
			}
		});
		mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mRightSelectedIndex = position;
				// Recording the left index ties the right-hand highlight to the area in which this
				// store was picked.
				mLeftSelectedIndexRecord = mLeftSelectedIndex;
				if (mOnRightListViewItemSelectedListener != null) {
					String string = mSecondColumnData.get(mRightSelectedIndex);
					mOnRightListViewItemSelectedListener
							.onItemSelected(mLeftSelectedIndex,
									mRightSelectedIndex, mCurrentFirstData,
									string);
				}
			}
		});
		return view;
	}

	@Override
	public void refreshView(List<List<String>> data) {
	}

	/**
	 * This must run after initView(), since it sets adapters on the list views. Names are appended
	 * to the existing lists, which are not cleared. The right column starts with the stores of the
	 * area at leftSelectedIndex.
	 */
	public void refreshData(List<Area> dataList, int leftSelectedIndex,
			int rightSelectedIndex) {
		mDataList = dataList;
		mLeftSelectedIndex = leftSelectedIndex;
		mRightSelectedIndex = rightSelectedIndex;
		// The records start equal to the given indexes, so the given store row is highlighted on
		// the first render.
		mLeftSelectedIndexRecord = mLeftSelectedIndex;
		mRightSelectedIndexRecord = mRightSelectedIndex;
		if (mFirstColumnData == null) {
			mFirstColumnData = new ArrayList<String>();
		}
		if (mSecondColumnData == null) {
			mSecondColumnData = new ArrayList<String>();
		}
		// dataList must be non-null, and leftSelectedIndex must be a valid position in the
		// resulting left list.
		for (Area area : dataList) {
			mFirstColumnData.add(area.name);
		}
		mLeftAdapter = new LeftAdapter(mFirstColumnData, mLeftSelectedIndex);
		mCurrentFirstData = mFirstColumnData.get(mLeftSelectedIndex);
		List<Store> list = mStores.get(mCurrentFirstData);
		for (Store store : list) {
			mSecondColumnData.add(store.name);
		}
		mRightAdapter = new RightAdapter(mSecondColumnData, mRightSelectedIndex);
		mLeftListView.setAdapter(mLeftAdapter);
		mRightListView.setAdapter(mRightAdapter);
	}

	private class LeftAdapter extends BaseAdapter {
		private List<String> mLeftDataList;

		/**
		 * Writes the holder's shared left index, not a field of its own; the click handlers and
		 * both adapters read that same value.
		 */
		public LeftAdapter(List<String> dataList, int groupSelectedIndex) {
			mLeftDataList = dataList;
			mLeftSelectedIndex = groupSelectedIndex;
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
			LeftViewHolder leftViewHolder = null;
			// A new row is inflated only when the ListView offers none to recycle, and its
			// looked-up views are cached in the row's tag.
			if (convertView == null) {
				leftViewHolder = new LeftViewHolder();
				convertView = View.inflate(mContext,
						R.layout.layout_normal_menu_item, null);
				leftViewHolder.leftText = (TextView) convertView
						.findViewById(R.id.group_textView);
				leftViewHolder.backgroundView = convertView
						.findViewById(R.id.ll_main);
				convertView.setTag(leftViewHolder);
			} else {
				leftViewHolder = (LeftViewHolder) convertView.getTag();
			}
			leftViewHolder.leftText.setText(mLeftDataList.get(position));

			// Each bind sets both the colour and the background, because a recycled row may still
			// carry another row's highlight.
			if (mLeftSelectedIndex == position) {
				leftViewHolder.leftText.setTextColor(mContext.getResources()
						.getColor(R.color.btn_like_checked_color));
				leftViewHolder.backgroundView
						.setBackgroundResource(R.color.white);
				// Captures the selected row 0 the first time it is bound, so that the first left
				// click can reset its background.
				if (position == 0 && mIsFirstMeasureLeft) {
					mIsFirstMeasureLeft = !mIsFirstMeasureLeft;
					mLeftRecordView = convertView;
				}
			} else {
				leftViewHolder.leftText.setTextColor(mContext.getResources()
						.getColor(R.color.default_text_black_color));
				leftViewHolder.backgroundView
						.setBackgroundResource(R.color.bg_selection_menu_unselected);
			}
			return convertView;
		}
	}

	public interface OnRightListViewItemSelectedListener {
		public void onItemSelected(int groupIndex, int childIndex,
				String groupText, String childText);
	}

	public void setOnRightListViewItemSelectedListener(
			OnRightListViewItemSelectedListener listener) {
		mOnRightListViewItemSelectedListener = listener;
	}

	private class RightAdapter extends BaseAdapter {
		private List<String> mRightDataList;

		public RightAdapter(List<String> dataList, int childSelectedIndex) {
			mRightDataList = dataList;
			mRightSelectedIndex = childSelectedIndex;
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
			RightViewHolder rightViewHolder = null;
			if (convertView == null) {
				rightViewHolder = new RightViewHolder();
				convertView = View.inflate(mContext,
						R.layout.layout_child_menu_item, null);
				rightViewHolder.rightText = (TextView) convertView
						.findViewById(R.id.child_textView);
				convertView.setTag(rightViewHolder);
			} else {
				rightViewHolder = (RightViewHolder) convertView.getTag();
			}
			rightViewHolder.rightText.setText(mRightDataList.get(position));
			// Example: after refreshData(list, 2, 3), row 3 is coloured while area 2 is selected.
			// After a click on area 0, no store row is coloured, since 0 differs from the record
			// 2.
			if (mRightSelectedIndex == position
					&& mLeftSelectedIndex == mLeftSelectedIndexRecord) {
				rightViewHolder.rightText.setTextColor(mContext.getResources()
						.getColor(R.color.btn_like_checked_color));
			} else {
				rightViewHolder.rightText.setTextColor(mContext.getResources()
						.getColor(R.color.default_text_black_color));
			}
			return convertView;
		}

		/**
		 * Swaps the list and writes the holder's shared right index; the caller must notify the
		 * adapter afterwards.
		 */
		public void setDataList(List<String> dataList, int childSelectedIndex) {
			mRightDataList = dataList;
			mRightSelectedIndex = childSelectedIndex;
		}
	}

	/**
	 * Cached views of a left row, kept in the row's tag.
	 */
	private static class LeftViewHolder {
		TextView leftText;
		View backgroundView;
	}

	private static class RightViewHolder {
		TextView rightText;
	}

	public void clearSelectedInfo() {
	}
}
