/*
 * Searches advisors by name as the user types. SearchTextWatcher stores the trimmed keyword and
 * posts message 1 to searchHandler, a RefreshHandler made in onCreate; requestData sends the name
 * query. handleResponse stores results in the StaffIds provider under list_type 2 and category
 * "100000", the same filter the loader reads and onNoData deletes, so clearing and listing act on
 * one set of rows. onCursorLoaded shows the empty view whenever that set is empty.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.UserDetailActivity;
import com.valrara.thin.adapter.ConsultantAdapter;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BaseListFragment implements GridCursorAdapter.OnGridClickListener {

	private EditText searchInput;

	/**
	 * Registers the fragment with the base class under id 7, tag "7" and the search layout.
	 */
	public static BaseListFragment newInstance() {
		String tag = String.valueOf(7);
		SearchFragment fragment = new SearchFragment();
		newInstance(7, tag, R.layout.fragment_search_layout,
				fragment);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created here so it exists before the text watcher and showKeyboardDelayed
		// post to it.
		searchHandler = new RefreshHandler(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Deletes the stored results so a later view starts with an empty list.
		onNoData();
	}

	/**
	 * After 500 ms, toggles the soft keyboard through searchHandler; any exception in that step is
	 * dropped.
	 */
	private void showKeyboardDelayed() {
		searchHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	@Override
	protected void requestData() {
		// A null or empty keyword sends no request.
		if(!TextUtils.isEmpty(keyword)){
			searchAdvisorsByName(keyword);
		}
	}

	private void searchAdvisorsByName(String name) {
		// Sends the keyword as typed, after the watcher's trim, for page pageNo with 20 rows.
		Map<String, String> query = new HashMap<String, String>();
		query.put("name",name);
		query.put("page", String.valueOf(pageNo));
		query.put("rows", String.valueOf(20));
		query.put("token", UserManager.getToken());
		RequestHelper.requestJson(activity, "https://server.example/api/v1/advisor/list_advisor_by_name.json",
                query, requestCallback, false);
	}

	/**
	 * Set by SearchTextWatcher on every text change.
	 */
	String keyword;
	Handler searchHandler;

	/**
	 * Clears the stored results and shows the empty view with the given text; no request is sent.
	 */
	void resetAndSearch(String tag) {
		onNoData();
		showEmptyView(tag);
	}
	

	@Override
	protected void onNoData() {
		// drop the previous search results
		Uri uri = ThinContract.StaffIds.contentUri;
		// This filter matches the loader's selection, so exactly the rows this search shows are
		// removed.
		activity.getContentResolver()
                .delete(uri, "list_type=? AND category_type=?",
                new String[]{String.valueOf(2), "100000"});
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(EmptyView.State.NO_DATA, "未搜索到您要找的她哦！");
	}
	
	@Override
	protected boolean handleResponse(JSONObject response) {
		ContentResolver cr = activity.getContentResolver();
		JSONArray array;
		try {
			array = response.getJSONObject("data").getJSONArray("rows");
			int length = array.length();
			if (length == 0 && pageNo == 1) {
				SearchFragment.this.onNoData();
				return false;
			}
			ContentValues[] values = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.getJSONObject(i);
				ContentValues value = new ContentValues(8);
				String id = obj.optString("id");
				value.put("staff_id", id);
				value.put("name", obj.optString("name"));
				value.put("work_start", obj.optString("work_start"));
				value.put("head_icon", obj.optString("head_image"));
				value.put("description",
						obj.optString("description"));
				// list_ids carries the same value as staff_id.
				value.put("list_ids", value.getAsString("staff_id"));
				JSONObject store = obj.optJSONObject("store");
				if (store != null) {
					value.put("store", store.optString("id"));
					value.put("store_name", store.optString("name"));
				}
				// Only the first row of each page gets list_type 2 and category "100000", plus
				// first_page on page 1. For example, page 2 with three rows tags row 0 with the
				// type and category only, and leaves rows 1 and 2 without them.
				if (i == 0) {
					if (pageNo == 1) {
						value.put("first_page", true);
					}
					value.put("list_type", 2);
					value.put("category_type", "100000");
				}
				values[i] = value;
			}
			if (cr != null) {
				cr.bulkInsert(ThinContract.StaffIds.contentUri, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (pageNo == 1) {
				SearchFragment.this.onNoData();
			}
		}
		// Returns false in every case.
		return false;
	}

	@Override
	protected CursorAdapter createAdapter(int size) {
		// The adapter starts with no cursor; the loader below supplies the rows.
		return new ConsultantAdapter(activity, null);
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		return new CursorLoader(activity, ThinContract.StaffIds.contentUri,
                null, "list_type=? AND "
                + "category_type=? ", new String[]{String.valueOf(2), "100000"}, null
        );
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View container) {
		searchInput = (EditText) container.findViewById(R.id.et_search);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Action id 0 (IME_ACTION_UNSPECIFIED) toggles the keyboard; returning false
				// leaves the default editor handling in place.
				if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED) {
					try {
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		// The list gets no empty view and no pull-to-refresh; this fragment's own emptyView is
		// switched in onCursorLoaded.
		listView.setEmptyView(null);
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(false);
		listView.setBackgroundColor(getResources().getColor(R.color.transparent));
		searchInput.requestFocus();
		showKeyboardDelayed();
	}

	@Override
	public void onItemClick(View parent, Cursor cursor) {
		
	}

	@Override
	protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		super.onCursorLoaded(loader, data);
		// A null or empty cursor shows the empty view; any row hides it.
		if(data == null || data.getCount() == 0){
			showEmptyView("");
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void bindData(int position, Cursor cursor) {
		// Opens the detail page for the row's staff_id; a null id does nothing.
		String staffId = cursor.getString(cursor
                .getColumnIndex("staff_id"));
		String headIcon = cursor.getString(cursor
                .getColumnIndex("head_icon"));
		if (staffId != null) {
			startActivity(new Intent(activity, UserDetailActivity.class).putExtra("id", staffId));
		}
	}
}
