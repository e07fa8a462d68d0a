/*
 * Shows a month calendar in a dialog pinned to the top of the screen and lets the user pick a past
 * or current day. On create it records today's date, wires the grid and the month buttons, then
 * asks the server for a list of day numbers for the shown month, sending the user's token and that
 * month's first-day timestamp. Both callback branches rebuild the CalendarAdapter around the
 * selected date, or today if none is set, and then refresh the header. The buttons and horizontal
 * flings move a month offset and fetch again. refreshGrid parses the selected year and month as
 * numbers, so setSelectTime must be called before the dialog is shown.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.adapter.CalendarAdapter;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarDialog extends Dialog implements View.OnClickListener,GestureDetector.OnGestureListener {

	protected Context mContext = null;
	private int mYear, mMonth, mDay;
	private GridView mGridView = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Offset in months from the selected month to the month on screen. It goes up or down by one
	 * per navigation step and is reset to zero once a day is picked.
	 */
	private int mJumpMonth = 0;
	private int mJumpYear = 0;
	protected OnClickListener mOnClickListener;
	private CalendarAdapter mCalendarAdapter = null;
	private String mSelectMonth;
	private String mSelectDay;
	private String mSelectYear;
	private TextView mTopText;
	/**
	 * Day numbers returned by the server for the shown month, handed to the adapter. The response
	 * callback refills it for each fetch.
	 */
	private ArrayList<Integer> daysArray = new ArrayList<Integer>();
	private String mTargetId;
	JsonCallback mCalendarListener = new JsonCallback() {

		@Override
		public void onResponse(JSONObject response,Map<String,String> headerMap) {
			try{
				JSONArray jsonArray = response.optJSONArray("data");
				int count = jsonArray.length();
				// Cleared before refilling so days from the previously shown month do not carry
				// over into this one.
				daysArray.clear();
				if(count > 0){
					for(int i = 0; i < count;i++){
						int day = (Integer) jsonArray.get(i);
						// Index i always equals the current size here, so this simply appends.
						daysArray.add(i, day);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// If any part of the selection is empty, the grid is centred on today instead of the
			// selected date.
			if (TextUtils.isEmpty(mSelectYear) || TextUtils.isEmpty(mSelectMonth) || TextUtils.isEmpty(mSelectDay)) {
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth,mJumpYear, mYear, mMonth, mDay,daysArray);
			} else {
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth,mJumpYear, Integer.parseInt(mSelectYear),Integer.parseInt(mSelectMonth), Integer.parseInt(mSelectDay), daysArray);
			}
			mGridView.setAdapter(mCalendarAdapter);
			addTextToTopTextView(mTopText);
		}
		
		@Override
		public void onFail(String errStr) {
			if (TextUtils.isEmpty(mSelectYear) || TextUtils.isEmpty(mSelectMonth) || TextUtils.isEmpty(mSelectDay)) {
				// A failed request still shows the month, but the adapter gets null in place of
				// the day list.
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth, mJumpYear,mYear, mMonth, mDay, null);
			} else {
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth,mJumpYear, Integer.parseInt(mSelectYear),Integer.parseInt(mSelectMonth), Integer.parseInt(mSelectDay),null);
			}
			mGridView.setAdapter(mCalendarAdapter);
			addTextToTopTextView(mTopText);
		}
		
	};
	
	public CalendarDialog(Context context, OnClickListener onClickListener,String targetId) {
		super(context, R.style.Theme_Dialog_From_Top);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mOnClickListener = onClickListener;
		mTargetId = targetId;
	}

	public CalendarDialog(Context context, OnClickListener onClickListener) {
		super(context, R.style.Theme_Dialog_From_Top);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mOnClickListener = onClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		initLayoutParams();
		initValues();
	}
	
	protected int getLayoutResource(){
		return R.layout.calendar_dialog_layout;
	}
	/**
	 * Left-pads to two digits, so 3 becomes "03" while 12 and 2024 come back unchanged. Used to
	 * build yyyyMMdd strings.
	 */
	private String addZero(int n){
		if(n < 10){
			return "0"+n;
		}
		return String.valueOf(n);
	}
	private void initLayoutParams() {
		Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		attrs.width = metrics.widthPixels;// 设置宽度
		// The window fills the full screen width and half the screen height, anchored at the top.
		attrs.height = metrics.heightPixels / 2;// 设置高度
		attrs.gravity = Gravity.TOP;
		window.setAttributes(attrs);
	}

	// 初始化数据
	private void initValues() {
		initDate();
		mGridView = (GridView) findViewById(R.id.calendar_grid);
		mGestureDetector = new GestureDetector(mContext, this);
		mTopText = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.btn_prev_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		addGridView();
		refreshGrid();
	}
	
	/**
	 * Patterns "M" and "d" give unpadded numbers, so mMonth is 1 to 12 and mDay is 1 to 31.
	 */
	private void initDate(){
		Date date = new Date();
		SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
		SimpleDateFormat formatM = new SimpleDateFormat("M");
		SimpleDateFormat formatD = new SimpleDateFormat("d");
		mYear = CommonUtils.toInt(formatY.format(date));
		mMonth =  CommonUtils.toInt(formatM.format(date));
		mDay = CommonUtils.toInt(formatD.format(date));
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshGrid(){
		try {
			Map<String,String> map = new HashMap<String,String>();
			map.put("token", UserManager.getActiveUser().token);
			// The shown month is the selected year and month plus the offsets; toYearMonth returns
			// {year, month}. For example, a result of {2024, 2} makes the time string "20240201".
			int[] shown = CalendarAdapter.toYearMonth(Integer.parseInt(mSelectYear) + mJumpYear, Integer.parseInt(mSelectMonth) + mJumpMonth);
			String time = shown[0] + addZero(shown[1]) + "01";
			map.put("time", String.valueOf(CommonUtils.parseTimestamp(time, "yyyyMMdd")));
			RequestHelper.requestJson(mContext, "https://api.example/thin/api/v1/diet/list_diet_calendar.json", map, mCalendarListener, false);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	public void setSelectTime(String year,String month,String day){
		mSelectYear = year;
		mSelectMonth = month;
		mSelectDay = day;
	}

	/**
	 * 为GridView设置手势和点击监听
	 */
	private void addGridView() {
		// Feeds raw touches to the gesture detector so a horizontal fling on the grid reaches
		// onFling.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent even) {
				return mGestureDetector.onTouchEvent(even);
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String preSelect = mSelectDay;
				// Keeps the text before the first dot of the cell label as the day number.
				mSelectDay = mCalendarAdapter.getDayLabel(position).split("\\.")[0];
				// Both dates are built as yyyyMMdd numbers so they compare in order. For example,
				// 20240315 minus 20240314 is positive, so a tap on the 15th is rejected when today
				// is the 14th.
				String calendarDate = addZero(CommonUtils.toInt(mCalendarAdapter.getYear())) + 
										 addZero(CommonUtils.toInt(mCalendarAdapter.getMonth())) +
										 addZero(CommonUtils.toInt(mSelectDay));
				String todayDate =	addZero(mYear)+addZero(mMonth)+addZero(mDay);
				// A false result from selectDay restores the previous day and shows a toast that
				// the date is not in this month.
				if(mCalendarAdapter.selectDay(position)){
					if(CommonUtils.toInt(calendarDate) - CommonUtils.toInt(todayDate) > 0){
						ToastUtil.show(mContext, "未来日期不可选择");
						mSelectDay = preSelect;
						return;
					}
					mSelectMonth = mCalendarAdapter.getMonth();
					mSelectYear = mCalendarAdapter.getYear();
					// The picked day's month becomes the selected month, so the offset back to it
					// is zero.
					mJumpMonth = 0;
					mJumpYear = 0;
					// Month and day are padded to two digits before they are stored and reported.
					if(CommonUtils.toInt(mSelectMonth) < 10){
						mSelectMonth = "0" + mSelectMonth;
					}
					if(CommonUtils.toInt(mSelectDay) < 10){
						mSelectDay = "0" + mSelectDay;
					}
					mCalendarAdapter.notifyDataSetChanged();
					// The dialog dismisses itself only when a listener is present to receive the
					// date.
					if(mOnClickListener != null){
						mOnClickListener.onClick(CalendarDialog.this, mSelectYear, mSelectMonth, mSelectDay);
						CalendarDialog.this.dismiss();
					}
				}else{
					mSelectDay = preSelect;
					ToastUtil.show(mContext, "所选择的日期不是这个月的日期，换一天试试");
				}
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
		// A horizontal travel of more than 120 pixels counts as a swipe. For example, moving from
		// x=400 to x=250 is 150 to the left, which shows the next month; a swipe to the right
		// shows the previous month.
		int flingMinDistance = 120;
		if (e1.getX() - e2.getX() > flingMinDistance) {
			changeMonth(true);
			return true;
		} else if (e1.getX() - e2.getX() < -flingMinDistance) {
			changeMonth(false);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	/**
	 * Header text reads year年month月, taken from the adapter's current month, so it follows the
	 * adapter that the callback last set.
	 */
	public void addTextToTopTextView(TextView txt) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(mCalendarAdapter.getYear()).append("年")
				.append(mCalendarAdapter.getMonth()).append("月").append("\t");
		txt.setText(textDate);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev_month:
			changeMonth(false);
			break;
		case R.id.btn_next_month:
			changeMonth(true);
			break;
		}
	}
	
	/**
	 * Only the offset changes here. The grid and header update once the fetch callback builds the
	 * new adapter.
	 */
	private void changeMonth(boolean isNext){
		if(isNext){
			// 设置gridView的显示
			mJumpMonth++;
		}else{
			// 设置gridView的显示
			mJumpMonth--;
		}
		addGridView();
		refreshGrid();
	}
	
	/**
	 * Receives the picked date as strings, with month and day padded to two digits.
	 */
	public interface OnClickListener{
		public void onClick(DialogInterface dialog,String year,String month,String day);
	}
}
