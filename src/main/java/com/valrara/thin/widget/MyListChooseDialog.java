/*
 * A choice dialog that lists string options in a list view and is shown as soon as it is
 * constructed. Selection state lives in mSelectedValues, which is the caller's list when one is
 * given and is changed in place. In edit mode an EditText footer holds free text for the last
 * option, stored as the entry "option：text" (with a full-width colon): the constructor splits such
 * an entry back into option and text, and getSelectedValues joins them again.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.valrara.thin.R;
import com.valrara.thin.adapter.ChooseItemAdapter;
import com.valrara.thin.config.PathConfig;

import java.util.ArrayList;
import java.util.List;

public class MyListChooseDialog {
	protected CustomDialog mDialog;
	private List<String> mList; // 选项列表
	private List<String> mSelectedValues;// 选中的选项
	private MyListView mListView;
	private ChooseItemAdapter mAdapter;
	private EditText mEditText;
	public MyListChooseDialog(Context context, DialogInterface.OnClickListener listener, List<String> list, List<String> selected, boolean singleSelect, boolean isEdit) {
		mList = list;
		mSelectedValues = selected == null ? new ArrayList<String>() : selected;
		CustomDialog.Builder builder = new CustomDialog.Builder(context).setOnClickListener(listener).setNegativeButton("取消").setPositiveButton("确定");
		builder.create(R.layout.dialog_normal_layout);
		mListView = new MyListView(context);
		int itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.dialog_choose_item_height);
		// The list grows with the items but leaves four item heights of screen free: 10 items of
		// 100 pixels on a 1920-pixel screen give min(1000, 1520) = 1000.
		int listHeight = Math.min(list.size() * itemHeight, (PathConfig.screenHeight - itemHeight * 4));
		mListView.setListViewHeight(listHeight);
		mListView.setVerticalScrollBarEnabled(false);
		if (isEdit) {
			mEditText = new EditText(context);
			mListView.addFooterView(mEditText);
		}
		// The adapter uses this listener to add or remove the text box; when it shows the box it
		// also scrolls to the last row.
		mAdapter = new ChooseItemAdapter(context, list, mSelectedValues, isEdit ? new ChooseItemAdapter.ChooseVisibilityListener() {
			@Override
			public void hide() {
				if (mEditText != null)
					mListView.removeFooterView(mEditText);
			}

			@Override
			public void show() {
				if (mEditText != null) {
					mListView.addFooterView(mEditText);
					mListView.smoothScrollToPosition(mListView.getCount() - 1);
				}
			}

		} : null);
		mAdapter.setSingleSelect(singleSelect);
		mListView.setAdapter(mAdapter);

		boolean hide = true;

		if (isEdit) {
			InputFilter[] filters = { new InputFilter.LengthFilter(150) };
			mEditText.setFilters(filters);
			// Only the last selected entry is checked, and only a split into exactly two parts is
			// restored into the text box.
			if (mSelectedValues.size() > 0) {
				String last = mSelectedValues.get(mSelectedValues.size() - 1);
				if (last.contains("：")) {
					String[] splitValues = last.split("：");
					if (splitValues.length == 2) {
						mSelectedValues.remove(last);
						mSelectedValues.add(splitValues[0]);
						mEditText.setText(splitValues[1]);
						hide = false;
					}
				}
			}
			// The footer stays only when restored text exists; otherwise it is removed until the
			// adapter asks to show it.
			if (hide) {
				mListView.removeFooterView(mEditText);
			}
		}

		builder.setContentView(mListView);
		mDialog = builder.create();
		mDialog.show();
	}

	public void destory() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public List<String> getSelectedValues() {
		if (mEditText != null) {
			String value = mEditText.getText().toString().trim();
			// Joins the text onto the last option only when that option is selected, e.g. options
			// A, B, Other with text abc give A, Other：abc; a second call finds the joined entry
			// instead and changes nothing.
			String last = mList.get(mList.size() - 1);
			if (!TextUtils.isEmpty(value) && mSelectedValues.contains(last)) {
				mSelectedValues.remove(last);
				mSelectedValues.add(last + "：" + value);
			}
		}
		return mSelectedValues;
	}

	public boolean isShowing() {
		if (mDialog == null)
			return false;
		return mDialog.isShowing();
	}
}
