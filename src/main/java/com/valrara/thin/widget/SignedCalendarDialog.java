/*
 * Month calendar dialog that fetches signed-in days for one group and month from a JSON endpoint
 * and shows them in a grid. setSelectTime must run before the dialog is shown. refreshGrid parses
 * the selected year and month, adds the month offset mJumpMonth, and posts the token, the
 * month-start timestamp and the group id. mCalendarListener rebuilds the CalendarAdapter on each
 * reply or failure and updates the header text. The previous and next buttons and horizontal
 * flings on the grid all go through changeMonth, which shifts the offset and requests again.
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
import android.widget.GridView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.CalendarAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SignedCalendarDialog
 * @Description: 日历控件
 *
 */
public class SignedCalendarDialog extends Dialog implements View.OnClickListener, GestureDetector.OnGestureListener {

	protected Context mContext;
	private GridView mGridView = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Offset from the selected month, not from today; refreshGrid and the adapter both apply it.
	 */
	private int mJumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private int mJumpYear = 0; // 跳转的年数,默认为0(即当前年)
	private int mYear, mDay, mMonth;
	private TextView mTopText;
	private CalendarAdapter mCalendarAdapter = null;

	private String mGroupID;
	private String mSelectYear;
	private String mSelectMonth;
	private String mSelectDay;

	protected OnClickListener mOnClickListener;
	/**
	 * Days from the last reply; the same list instance is handed to each adapter and cleared on
	 * the next reply.
	 */
	private ArrayList<Integer> daysArray = new ArrayList<Integer>();

	public SignedCalendarDialog(Context context, OnClickListener listener) {
		super(context, R.style.Theme_Dialog_From_Top);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.mOnClickListener = listener;
	}

	/**
	 * @Description: 初始化布局参数
	 */
	private void initLayoutParams() {
		Window window = getWindow();
		android.view.WindowManager.LayoutParams layoutpParams = window.getAttributes();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		layoutpParams.width = dm.widthPixels;
		// Full width and half the screen height, anchored to the top, e.g. 1920 px gives 960.
		layoutpParams.height = dm.heightPixels/2;
		layoutpParams.gravity = Gravity.TOP;
		window.setAttributes(layoutpParams);
	}

	/**
	 * @Description: 初始化值
	 */
	private void initValues() {
		initDate();
		mGridView = (GridView) findViewById(R.id.calendar_grid);
		mGestureDetector = new GestureDetector(mContext, this);
		mTopText = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.btn_prev_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		addGridView(); // 设置gridView的触摸监听
		// initDate runs first so today's date is ready for the fallback adapter; refreshGrid needs
		// mSelectYear and mSelectMonth already set.
		refreshGrid();
	}

	/**
	 * 添加头部的年份和月份信息
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		view.setText(textDate.append(mCalendarAdapter.getYear()).append("年")
				.append(mCalendarAdapter.getMonth()).append("月").append("\t"));
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 初始化系统当前的年月日
	 */
	private void initDate() {
		Date date = new Date();
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("M");
		SimpleDateFormat dayFormat = new SimpleDateFormat("d");
		
		mYear = CommonUtils.toInt(yearFormat.format(date));
		// Unpadded patterns, so month 3 gives "3", not "03".
		mMonth = CommonUtils.toInt(monthFormat.format(date));
		mDay = CommonUtils.toInt(dayFormat.format(date));
	}

	/**
	 * 为GridView设置触摸监听
	 */
	private void addGridView() {

		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 将动作事件交给mGestureDetector来处理，用于在左右滑动时改变月份
				return mGestureDetector.onTouchEvent(event);
				// 由于我们不需要在gridView中有拖动选中的效果，所以返回的是mGestureDetector.onTouchEvent的值，
				// 如果是true 则没有滚动效果，false则有
			}
		});
	}

	private String addZero(int i) {
		// Pads single digits: 3 becomes "03", 12 stays "12".
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * 请求签到数据并更新日历
	 */
	private void refreshGrid() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", UserManager.getToken());
			// Integer.parseInt throws NumberFormatException on a null or non-numeric selection,
			// and the ParseException catch does not cover it.
			int[] shown = CalendarAdapter.toYearMonth(Integer.parseInt(mSelectYear) + mJumpYear, Integer.parseInt(mSelectMonth) + mJumpMonth);
			// Year, two-digit month and a day part of "1", read with the pattern yyyyMMdd; e.g.
			// month 3 gives the year followed by "031".
			String time = shown[0] + addZero(shown[1]) + "1";
			String d = String.valueOf(CommonUtils.parseTimestamp(time, "yyyyMMdd"));
			params.put("time", d);
			params.put("group_id", mGroupID);
			RequestHelper.requestJson(mContext, "https://api.example/app/api/v1/signin/list_signin_calender.json", params, mCalendarListener, false);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 显示控件
	 * @param paramBundle
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(getLayoutResource());

		initLayoutParams();
		initValues();
	}

	/**
	 * 根据当前月份滑动
	 * 
	 * @param next 是否切换到下一个月
	 */
	private void changeMonth(boolean next) {
		if (next)
			mJumpMonth++;
		else
			mJumpMonth--;

		// Re-attaches the same kind of touch listener before the reload.
		addGridView(); // 再次设置gridView的触摸监听

		refreshGrid();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_month:
			changeMonth(true);
			break;
		case R.id.btn_prev_month:
			changeMonth(false);
			break;

		default:
			break;
		}
	}

	JsonCallback mCalendarListener = new JsonCallback() {

		@Override
		public void onResponse(JSONObject response, Map<String, String> header) {

			try {
				JSONArray dayArray = response.optJSONArray("data");
				int lenght = dayArray.length();
				daysArray.clear();
				if (lenght > 0) {
					for (int i = 0; i < lenght; i++) {
						// Each entry must be an Integer; any other type throws, the exception is
						// caught, and entries added before it remain.
						int s = (Integer) dayArray.get(i);
						daysArray.add(i, s);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The selected date wins when all three parts are non-empty; otherwise today's date
			// from initDate is used.
			if (!TextUtils.isEmpty(mSelectYear) && !TextUtils.isEmpty(mSelectMonth) && !TextUtils.isEmpty(mSelectDay)) {
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth, mJumpYear, Integer.parseInt(mSelectYear), Integer.parseInt(mSelectMonth), Integer.parseInt(mSelectDay), daysArray);
			} else {
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth, mJumpYear, mYear, mMonth, mDay, daysArray);
			}

			mGridView.setAdapter(mCalendarAdapter);
			addTextToTopTextView(mTopText);
		}

		@Override
		public void onFail(String errMsg) {
			if (!TextUtils.isEmpty(mSelectYear) && !TextUtils.isEmpty(mSelectMonth) && !TextUtils.isEmpty(mSelectDay)) {
				// A failed request builds the adapter with a null day list instead of daysArray.
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth, mJumpYear, Integer.parseInt(mSelectYear), Integer.parseInt(mSelectMonth), Integer.parseInt(mSelectDay), null);
			} else {
				mCalendarAdapter = new CalendarAdapter(mContext, mJumpMonth, mJumpYear, mYear, mMonth, mDay, null);
			}

			mGridView.setAdapter(mCalendarAdapter);
			addTextToTopTextView(mTopText);
		}

	};

	/**
	 * 设置选中日期
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param groupID
	 *            分组ID
	 */
	public void setSelectTime(String year, String month, String day, String groupID){
		// Strings must be numeric: refreshGrid parses the year and month, and the callbacks parse
		// all three.
		this.mSelectYear = year;
		this.mSelectMonth = month;
		this.mSelectDay = day;
		this.mGroupID = groupID;
	}

	/**
	 * @Description: 子类继承时在此设置各自布局文件
	 */
	protected int getLayoutResource() {
		return R.layout.calendar_dialog_layout;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false lets the grid handle the down event as well, since the touch listener
		// returns this result.
		return false;
	}

	/**
	 * 左右滑动切换月份
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: start x 400, end x 250 gives 150 > 120, a leftward fling, so the next month;
		// start 250, end 400 gives -150, the previous month. Shorter flings return false.
		if (e1.getX() - e2.getX() > 120.0F) {
			changeMonth(true);
			return true;
		} else if (e1.getX() - e2.getX() < -120.0F) {
			changeMonth(false);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public interface OnClickListener {
		/**
		 * Carries the dialog and a year, month and day as strings.
		 */
		public void onClick(DialogInterface dialog, String becomeYear, String becomeMonth, String becomeDay);
	}

}
