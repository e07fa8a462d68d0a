/*
 * List fragment for body-composition records. It fetches the last 180 days of weigh-ins,
 * bulk-inserts them into the local weight table, then redraws the chart and picks a health tip
 * from the response's last row. The cursor loader returns one record for the user in tagId: the
 * newest, or the one at a date tapped on the chart. Each loaded or parsed record id is passed to
 * the host activity through ValueSetter. The day/week/month radio group chooses which cached
 * weight list the chart draws. The views and valueSetter are set in initViews2, and loads and
 * responses rely on them.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.action.WeightQuery;
import com.valrara.thin.adapter.MetricsListAdapter;
import com.valrara.thin.model.WeightInfo;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.ChartView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsFragment extends BaseListFragment implements RadioGroup.OnCheckedChangeListener, ChartView.OnScrollListener {

	private ChartView chartView;
	private RadioGroup filterGroup;
	private View footerView;
	private LinearLayout tipLayout;
	private TextView tipText;


	/**
	 * Set when the chart's gesture is cancelled. While set, the list consumes its own touch events
	 * until the finger lifts.
	 */
	private boolean touchBlocked;
	/**
	 * Id of the radio button whose list was last drawn. It starts at 0, and handleResponse sets it
	 * to -1 to force a redraw, since onCheckedChanged skips an id equal to it.
	 */
	private int checkedId = 0;
	/**
	 * Create time of the record tapped on the chart. 0 means none, and then the loader takes the
	 * newest record.
	 */
	private long selectedDate = 0;
	/**
	 * Weight lists for day, week and month at indexes 0, 1 and 2, each built on first use.
	 */
	private List[] cachedLists = new List[3];
	/**
	 * The host activity, cast in initViews2; an activity that does not implement ValueSetter makes
	 * that cast throw ClassCastException.
	 */
	ValueSetter valueSetter;

	public static interface ValueSetter{
		public void setValue(String id);
	}

	/**
	 * Uses list type 4 and the metrics layout; tagId later filters records by weight_user_id.
	 */
	public static BaseListFragment newInstance(String tagId) {
		MetricsFragment fragment = new MetricsFragment();
		newInstance(4, tagId, R.layout.fragment_metrics_layout, fragment);
		return fragment;
	}

	@Override
	protected void requestData() {
		long current = System.currentTimeMillis();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", UserManager.getActiveUser().token);
		map.put("end_date", String.valueOf(current));
		// 180 days in milliseconds is 180 × 86,400,000 = 15,552,000,000. The L suffixes keep the
		// product in long, because it exceeds the int range.
		map.put("start_date", String.valueOf(current - 180L * 24L * 60L * 60L * 1000L)); // 180天
		RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/weight/get_weight.json", map, requestCallback, false);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader,cursor);
		// Only the first row is read, because the loader sorts by create_time descending with
		// limit 1.
		if(cursor != null && cursor.moveToFirst()) {
			String weightId = cursor.getString(cursor.getColumnIndex("weight_id"));
			valueSetter.setValue(weightId);
		}
	}

	@Override
	protected void onNoData() {
		showEmptyView("暂无数据");
	}

	@Override
	protected boolean handleResponse(JSONObject jsonMap) {
		try {
			// optJSONObject returns null when data is missing. The NullPointerException that
			// follows is caught below, and the method returns false.
			JSONArray array = jsonMap.optJSONObject("data").optJSONArray("rows");
			if(array == null||array.length() == 0) {
				onNoData();
				return false;
			}
			int count = array.length();
			ContentValues[] temp = new ContentValues[count];
			for(int i = 0; i < count; i++) {
				JSONObject row = array.getJSONObject(i);
				ContentValues contentValues = new ContentValues();
				contentValues.put("weight_id", row.optString("id"));
				// Called once per row, so the activity receives the last row's id last.
				valueSetter.setValue(row.optString("id"));
				contentValues.put("weight_user_id", row.optString("user_id"));
				contentValues.put("weight", row.optString("weight"));
				contentValues.put("create_time", row.optString("client_id"));
				contentValues.put("uploaded", "1");
				String muscle = row.optString("muscle_rate");
				if(muscle != null) {
					contentValues.put("muscle", muscle);
				}
				String bodyAge = row.optString("body_age");
				if(bodyAge != null) {
					contentValues.put("body_age", bodyAge);
				}
				String bmi = row.optString("bmi");
				if(bmi != null) {
					contentValues.put("bmi", bmi);
				}
				String water = row.optString("moisture");
				if(water != null) {
					contentValues.put("water", water);
				}
				String protein = row.optString("protein");
				if(protein != null) {
					contentValues.put("protein", protein);
				}
				String visceralFat = row.optString("visceral_fat");
				if(visceralFat != null) {
					contentValues.put("visceral_fat", visceralFat);
				}
				String bone = row.optString("bone_mass");
				if(bone != null) {
					contentValues.put("bone", bone);
				}
				String bMR = row.optString("basal_metabolism");
				if(bMR != null) {
					contentValues.put("bmr", bMR);
				}
				String fat = row.optString("body_fat_rate");
				if(fat != null) {
					contentValues.put("fat", fat);
				}
				temp[i] = contentValues;
			}

			try {
				// The tip uses the array's last row. A missing or non-numeric field makes
				// parseDouble throw NumberFormatException, which is caught here so the insert
				// still runs.
				checkHealthRisk(array.getJSONObject(count - 1));
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}

			// Runs only when rows were inserted. The caches are dropped and checkedId set to -1,
			// so onCheckedChanged with the previous id passes its equality check and rebuilds that
			// tab from the new data.
			if(activity.getContentResolver().bulkInsert(ThinContract.Weight.CONTENT_URI, temp) > 0) {
				int lastChecked = checkedId;
				checkedId = -1;
				cachedLists[0] = null;
				cachedLists[1] = null;
				cachedLists[2] = null;
				onCheckedChanged(filterGroup, lastChecked);
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Threshold by age band and gender, where gender 1 is male: under 39, 39 to 59, and 60 up. For
	 * example, a 45-year-old with gender 2 gets 34.
	 */
	private float getStandardBodyFat() {
		int age = UserManager.getMasterUser().age;
		boolean isMale = UserManager.getMasterUser().gender == 1;

		if (age < 39) {
			return isMale ? 21 : 34;
		} else if (age <= 59) {
			return isMale ? 22 : 34;
		} else {
			return isMale ? 24 : 36;
		}
	}

	/**
	 * Same age bands as getStandardBodyFat. For example, a 30-year-old male gets 1320 and a
	 * 65-year-old female gets 890.
	 */
	private float getStandardBmr() {
		int age = UserManager.getMasterUser().age;
		boolean isMale = UserManager.getMasterUser().gender == 1;

		if (age < 39) {
			return isMale ? 1320 : 1030;
		} else if (age <= 59) {
			return isMale ? 1230 : 980;
		} else {
			return isMale ? 1060 : 890;
		}
	}

	/**
	 * Values are rounded to one decimal before comparing. Tip 2 is tried only when tip 1 fails,
	 * and both share the body-fat, protein and BMR conditions. So tip 2 in effect needs BMI of 27
	 * or more: a male aged 30 with BMI 28, fat 30, visceral fat 6, protein 21 and BMR 1200 gets
	 * tip 2.
	 */
	private void checkHealthRisk(JSONObject latest) {
		float bmi = CommonUtils.roundOneDecimal(Double.parseDouble(latest.optString("bmi")));
		float bodyFat = CommonUtils.roundOneDecimal(Double.parseDouble(latest.optString("body_fat_rate")));
		float protein = CommonUtils.roundOneDecimal(Double.parseDouble(latest.optString("protein")));
		float bmr = CommonUtils.roundOneDecimal(Double.parseDouble(latest.optString("basal_metabolism")));
		float visceralFat = CommonUtils.roundOneDecimal(Double.parseDouble(latest.optString("visceral_fat")));

		if(bmi < 27f && bodyFat > getStandardBodyFat() && protein > 20f && bmr <getStandardBmr()) {
			showTip(1);
		} else if(bmi >= 24f && bodyFat > getStandardBodyFat() && visceralFat >= 5f && protein > 20f && bmr < getStandardBmr()) {
			showTip(2);
		} else {
			showTip(0);
		}
	}

	/**
	 * Types 1 and 2 attach the footer and set their tip text; any other type removes the footer
	 * and empties the text.
	 */
	private void showTip(int type) {
		switch (type) {
			case 1:
				listView.addFooterView(footerView);
				footerView.setVisibility(View.VISIBLE);
				tipText.setText("说明过去常常采用节食的方法来减肥，使得自己基础代谢率低，肌肉含量低，蛋白质低，意味着身体抵抗力差，说明过去的减肥方法不对，蛋白质摄入不足把自己训练成了易胖体质，一吃就反弹，怎么努力都瘦不下来，而且瘦下来也皮肤不好，需要尽快的补充蛋白质，提高肌肉含量。");
				break;

			case 2:
				listView.addFooterView(footerView);
				footerView.setVisibility(View.VISIBLE);
				tipText.setText("意味着健康风险非常高，会造成三高、脂肪肝、糖尿病等健康风险，整个身体的健康状况差，重点是确保能减掉内脏脂肪，但是内脏脂肪下降是需要基础代谢率提高，蛋白质摄入增大的方法，用普通减肥方法只会减少体重，不能减掉内脏脂肪。");
				break;

			default:
				listView.removeFooterView(footerView);
				footerView.setVisibility(View.GONE);
				tipText.setText("");
				break;
		}
	}
	
	@Override
	protected CursorAdapter createAdapter(int type) {
		return new MetricsListAdapter(activity, null);
	}
	
	@Override
	protected void bindData(int position, Cursor cursor) {
		
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int type, Bundle args) {
		// A tapped chart date narrows the query to that exact create_time. The limit clause is
		// carried in the sort-order argument, so at most one row comes back.
		if (selectedDate > 0) {
			return new CursorLoader(activity, ThinContract.Weight.CONTENT_URI, null,
					"weight_user_id =? AND create_time =? ",
					new String[]{tagId, String.valueOf(selectedDate)}, "create_time DESC limit 1");
		} else {
			return new CursorLoader(activity, ThinContract.Weight.CONTENT_URI, null, "weight_user_id =? ",
					new String[]{tagId}, "create_time DESC limit 1");
		}
	}

	@Override
	protected boolean needsRequest(boolean hasCache, boolean isOnlyWifi, long syncDelay) {
		// Always fetches from the server, whatever the cache and network settings are.
		return true;
	}

	@Override
	public void dataChanged(int count) {

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void initViews2(LayoutInflater inflater, View viewContent) {
		valueSetter = (ValueSetter) activity;
		chartView = (ChartView) inflater.inflate(R.layout.fragment_metrics_head_layout, null);
		chartView.setScrollListener(this);
		filterGroup = (RadioGroup) inflater.inflate(R.layout.fragment_metrics_choose_head_layout, null);
		footerView = inflater.inflate(R.layout.view_metrics_comprehensive_footer_layout, null);
		tipLayout = (LinearLayout) footerView.findViewById(R.id.llComprehensive);
		tipText = (TextView) footerView.findViewById(R.id.tvComprehensive);

		filterGroup.setOnCheckedChangeListener(this);
		listView.addHeaderView(filterGroup);
		listView.addHeaderView(chartView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// Returns false so the chart still handles its own touches; it only records whether its
		// gesture was cancelled.
		chartView.setOnTouchListener((v, event) -> {
			touchBlocked = event.getAction() == MotionEvent.ACTION_CANCEL;
			return false;
		});
		// Returning true consumes the event, so after a cancelled chart gesture the list ignores
		// touches until ACTION_UP.
		listView.setOnTouchListener((v, event) -> {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				touchBlocked = false;
			}
			return touchBlocked;
		});

		// Draws the daily list first; this works because chartView is set by now and checkedId
		// still differs from this id.
		onCheckedChanged(filterGroup, R.id.metrics_day_button);

		emptyView.setTextColor(this.getResources().getColor(R.color.white));

		chartView.setClickListener(new ChartView.OnClickListener() {

			@Override
			public void clickWeightInfo(WeightInfo item) {
				selectedDate = item.create_time;
				// Only a positive time restarts the loader. A zero time still resets selectedDate,
				// so the next load shows the newest record.
				if(selectedDate > 0) {
					restartLoader();
				}
			}
		});
	}


	@Override
	public void scrollStop(int index) {
	}

	/**
	 * Does nothing if initViews2 has not yet created the chart.
	 */
	public void releaseChart() {
		if(chartView != null) {
			chartView.recycleBitmap();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup view, int id) {
		// Skips work before the chart exists and when the id matches the one already drawn. Any
		// other id is stored but draws nothing.
		if(chartView != null && checkedId != id) {
			checkedId = id;
			switch (id) {
				case R.id.metrics_day_button:
					// Each list is queried once and reused until handleResponse clears the caches.
					if(cachedLists[0] == null) {
						cachedLists[0] = WeightQuery.getDailyWeights(activity);
					}
					chartView.setWeightData(cachedLists[0], 0);
					break;

				case R.id.metrics_week_button:
					if(cachedLists[1] == null) {
						cachedLists[1] = WeightQuery.getWeeklyWeights(activity);
					}
					chartView.setWeightData(cachedLists[1], 0);
					break;

				case R.id.metrics_month_button:
					if(cachedLists[2] == null) {
						cachedLists[2] = WeightQuery.getMonthlyWeights(activity);
					}
					chartView.setWeightData(cachedLists[2], 0);
					break;

				default:
					break;
			}
		}
	}
}
