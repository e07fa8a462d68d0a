/*
 * Lists string options as platform choice rows and edits the caller's selectedValues list in
 * place, so the caller reads the picks from its own list. getView draws each row's check from that
 * list and sends the row's click to select. select changes the list, reports any change in the
 * last option's state to the listener, and then redraws.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Options of a choose dialog; a tap selects an option (alone when single-select) or toggles it.
 * The selected values are kept in the given list. The listener is told when the last option
 * (the one that takes free text) becomes selected or unselected.
 */
public class ChooseItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> items;
	private final List<String> selectedValues;
	private final ChooseVisibilityListener listener;
	private boolean singleSelect;

	public interface ChooseVisibilityListener {
		void hide();

		void show();
	}

	public ChooseItemAdapter(Context context, List<String> items, List<String> selectedValues, ChooseVisibilityListener listener) {
		this.context = context;
		this.items = items;
		this.selectedValues = selectedValues;
		this.listener = listener;
	}

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is chosen only when a row is inflated, so setSingleSelect must be called
			// before the list first draws. Recycled rows keep the layout they were created with.
			convertView = LayoutInflater.from(context).inflate(singleSelect ? android.R.layout.simple_list_item_single_choice
					: android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		final String item = items.get(position);
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(item);
		// Options are matched by value, so duplicate option strings share one check state.
		text.setChecked(selectedValues.contains(item));
		convertView.setOnClickListener(v -> select(item));
		return convertView;
	}

	private void select(String item) {
		// There must be at least one option. The last option's state is read before the change so
		// it can be compared afterwards.
		String last = items.get(items.size() - 1);
		boolean lastWasSelected = selectedValues.contains(last);
		if (selectedValues.contains(item)) {
			selectedValues.remove(item);
		} else {
			// For example, in single-select with B picked, tapping C clears B and leaves only C;
			// tapping C again empties the list.
			if (singleSelect) {
				selectedValues.clear();
			}
			selectedValues.add(item);
		}
		boolean lastSelected = selectedValues.contains(last);
		// The listener fires only when the last option's state changes. For example, in
		// single-select, moving from the last option to A calls hide once.
		if (listener != null && lastSelected != lastWasSelected) {
			if (lastSelected) {
				listener.show();
			} else {
				listener.hide();
			}
		}
		notifyDataSetChanged();
	}
}
