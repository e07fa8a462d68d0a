/*
 * Shows a month calendar for recording menstrual periods and saves a chosen start day with cycle
 * length, duration and reminder. onCreate fetches the person's physiology info from the server and
 * builds a PeriodCalendarAdapter from today's date plus month and year offsets. Paging by buttons
 * or a horizontal fling changes monthOffset and rebuilds the adapter. On start,
 * updateExistingPeriod first tries to fold the choice into a stored period row within 14 days, and
 * the record is sent to the server only when it returns true.
 */
package com.valrara.thin.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.adapter.PeriodCalendarAdapter;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ChooseDataDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PeriodActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	/**
	 * Day of month of the chosen date, parsed with CommonUtils.toInt and combined with the
	 * adapter's displayed year and month in updateExistingPeriod.
	 */
	String startDay;
	private LinearLayout controllerLayout;
	/**
	 * When true the screen is for the signed-in user, and onCreate replaces userId with
	 * UserManager.getUserId().
	 */
	private boolean fromUser;
	private String userId;
	private String todayText;
	private TextView monthTitle;
	TextView periodText;
	TextView durationView;
	TextView notifyView;
	ImageView periodArrow;
	ImageView durationArrow;
	ImageView notifyArrow;
	/**
	 * Today's date from initToday; the adapter is always built from these plus the offsets, so
	 * they stay fixed while paging.
	 */
	int year;
	int month;
	int day;
	private Button startButton;
	/**
	 * Reminder days as a digit string, sent as remind_date and stored in the period row.
	 */
	String notifyText;
	String periodLength;
	String durationDays;
	private GridView calendarGrid = null;
	GestureDetector gestureDetector = null;
	PeriodCalendarAdapter adapter = null;
	/**
	 * Months away from today's month; changeMonth moves it by one per step, and yearOffset is not
	 * changed in this file.
	 */
	private int monthOffset = 0;
	private int yearOffset = 0;
	/**
	 * Labels for the reminder dialog: index 0 means no reminder, and indexes 1 to 7 carry the day
	 * count.
	 */
	private ArrayList<String> notifyOptions = new ArrayList();
	/**
	 * Chosen date as yyyyMMdd text, parsed for the local start_time and the sent start_date;
	 * changeMonth clears it, so a new pick is needed after paging.
	 */
	String selectedDate = null;
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000; the 14-day window used below is 1,209,600,000.
	 */
	private long dayMillis = 86400000L;
	/**
	 * Held while the start button is handled and cleared on every exit from that branch, so a
	 * repeated tap during handling is ignored.
	 */
	private boolean submitting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLeftImage(R.drawable.icon_back);
		this.initToday();
		this.fromUser = this.getIntent().getBooleanExtra("isFromUser", false);
		// The person id comes from the UserId extra, but for the user's own screen it is replaced
		// below by the signed-in id before the adapter is built.
		this.userId = this.getIntent().getStringExtra("UserId");
		this.gestureDetector = new GestureDetector(this);
		if (this.fromUser) {
			this.userId = UserManager.getUserId();
			this.adapter = new PeriodCalendarAdapter(this, this.getResources(),
							this.monthOffset, this.yearOffset, this.year,
							this.month, this.day, this.fromUser, this.userId);
			this.queryPhysiologyInfo(this.userId);
		} else {
			this.adapter = new PeriodCalendarAdapter(this, this.getResources(),
							this.monthOffset, this.yearOffset, this.year,
							this.month, this.day, this.fromUser, this.userId);
			this.queryPhysiologyInfo(this.userId);
		}

		this.initCalendarGrid();
		this.calendarGrid.setAdapter(this.adapter);
		this.monthTitle = (TextView) this.findViewById(R.id.tv_month);
		this.findViewById(R.id.monthly_duration).setOnClickListener(this);
		this.controllerLayout = (LinearLayout) this
						.findViewById(R.id.ll_controller);
		// The controller row is shown unless the customer extra is passed as false; a missing
		// extra counts as true.
		boolean isCustomer = this.getIntent()
						.getBooleanExtra("customer", true);
		if (isCustomer) {
			this.controllerLayout.setVisibility(View.VISIBLE);
		} else {
			this.controllerLayout.setVisibility(View.GONE);
		}

		this.durationView = (TextView) this.findViewById(R.id.tv_duration);
		this.durationArrow = (ImageView) this.findViewById(R.id.duration_arrow);
		this.periodText = (TextView) this.findViewById(R.id.tv_period);
		this.periodArrow = (ImageView) this.findViewById(R.id.period_arrow);
		this.notifyView = (TextView) this.findViewById(R.id.tv_notify);
		this.notifyArrow = (ImageView) this.findViewById(R.id.notify_arrow);
		this.startButton = (Button) this.findViewById(R.id.btn_start);
		this.startButton.setOnClickListener(this);
		this.findViewById(R.id.monthly_period).setOnClickListener(this);
		this.findViewById(R.id.notify_setting).setOnClickListener(this);
		this.findViewById(R.id.btn_prev_month).setOnClickListener(this);
		this.findViewById(R.id.btn_next_month).setOnClickListener(this);
		// setDefaults must run after the views above are found, since it writes into them.
		this.updateMonthTitle(this.monthTitle);
		this.setDefaults();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A horizontal drag of more than 120 pixels pages the calendar: right to left (start x
		// larger) goes to the next month, left to right to the previous one. Shorter drags are not
		// consumed.
		if (e1.getX() - e2.getX() > 120.0F) {
			this.changeMonth(true);
			return true;
		} else if (e1.getX() - e2.getX() < -120.0F) {
			this.changeMonth(false);
			return true;
		} else {
			return false;
		}
	}

	// Updates a stored period near the selected day; returns true when a new period has to be saved.
	private boolean updateExistingPeriod() {
		Cursor cursor = null;
		// isCreate stays false on a null cursor, a failed move, an exception or after an update,
		// so those paths skip the server request.
		boolean isCreate = false;

		try {
			if (this.fromUser) {
				cursor = this.getContentResolver().query(
								ThinContract.Period.contentUri,
								(String[]) null,
								"userId=?",
								new String[]{UserManager.getUserId()},
								"start_time DESC");
			} else {
				cursor = this.getContentResolver().query(
								ThinContract.Period.contentUri,
								(String[]) null,
								"userId=?",
								new String[]{this.userId}, "start_time DESC");
			}

			if (cursor == null) {
				return isCreate;
			}

			// No stored periods yet, so the caller must create one through the server.
			if (cursor.getCount() == 0) {
				isCreate = true;
				return isCreate;
			}

			if (!cursor.moveToFirst()) {
				return isCreate;
			}

			Long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
			// Builds the selected day as yyyyMMdd from the displayed month. For example, year
			// 2024, month 3 and startDay 7 give 20240307, and padding makes single-digit months
			// and days fit the pattern.
			String strDay = this.formatTwoDigits(
							CommonUtils.toInt(this.startDay));
			String strMonth = this.formatTwoDigits(
							CommonUtils.toInt(this.adapter.getDisplayMonth()));
			String strYear = this.formatTwoDigits(
							CommonUtils.toInt(this.adapter.getDisplayYear()));
			Long selectedTime = CommonUtils.parseTimestamp(
							strYear + strMonth + strDay, "yyyyMMdd");
			// With a single stored row, a day more than 14 days before or after its start counts
			// as a new period. Otherwise that row is updated, and the loop below also visits it.
			if (cursor.getCount() == 1) {
				if (selectedTime.longValue() - startTime.longValue() > 0L) {
					if (selectedTime.longValue() - startTime.longValue()
									> this.dayMillis * 14L) {
						return true;
					}
				} else if (selectedTime.longValue() - startTime.longValue() < 0L
								&& selectedTime.longValue() - startTime.longValue()
								< this.dayMillis * -14L) {
					return true;
				}

				this.updatePeriodRecord(selectedTime,
								cursor.getInt(cursor.getColumnIndex("_id")), cursor, 0);
			}

			// Rows are newest first. A day within 14 days of a row's start updates that row.
			// Otherwise the next, older row is checked: a day 0 to 14 days after it updates that
			// row and stops, a day later than that returns true, and when it is the last row a day
			// more than 14 days before it also returns true.
			for (int i = 0; i < cursor.getCount(); ++i) {
				if (cursor.moveToPosition(i)) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					Long start = cursor.getLong(
									cursor.getColumnIndex("start_time"));
					if (selectedTime.longValue() - start.longValue() < 0L
									&& selectedTime.longValue() - start.longValue()
									> this.dayMillis * -14L) {
						this.updatePeriodRecord(selectedTime, id, cursor, i);
					} else if (selectedTime.longValue() - start.longValue() >= 0L
									&& selectedTime.longValue() - start.longValue()
									< this.dayMillis * 14L) {
						this.updatePeriodRecord(selectedTime, id, cursor, i);
					} else if (cursor.moveToPosition(i + 1)) {
						Long nextStart = cursor.getLong(
										cursor.getColumnIndex("start_time"));
						int nextId = cursor.getInt(cursor.getColumnIndex("_id"));
						// When the older row starts on or before the selected day, the day either
						// falls within 14 days after it and updates it, or lies later and asks for
						// a new period.
						if (selectedTime.longValue() - nextStart.longValue() >= 0L) {
							if (selectedTime.longValue() - nextStart.longValue()
											>= 0L && selectedTime.longValue() - nextStart.longValue()
											<= this.dayMillis * 14L) {
								// Writes the same fields as updatePeriodRecord except remind_date.
								ContentValues value = new ContentValues();
								value.put("userId", this.userId);

								try {
									value.put("start_time", Long.toString(
													CommonUtils.parseTimestamp(this.selectedDate, "yyyyMMdd")));
								} catch (Exception e) {
									e.printStackTrace();
								}

								value.put("period_date", this.periodLength);
								value.put("duration", this.durationDays);
								this.getContentResolver().update(
												ThinContract.Period.contentUri, value, "_id=?",
												new String[]{String.valueOf(nextId)});
								isCreate = false;
								break;
							}

							return true;
						}

						// Only on the last row can a day far before the stored start ask for a new
						// period.
						if (cursor.isLast() && selectedTime.longValue() - nextStart.longValue() < this.dayMillis * -14L) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns above.
			if (cursor != null) {
				cursor.close();
			}

		}

		return isCreate;
	}

	/**
	 * Reads today's date once in the default time zone; the unpadded pattern gives text like
	 * 2024-3-7. It also fills the eight reminder options used by the dialog.
	 */
	private void initToday() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdfMonth = new SimpleDateFormat("M");
		SimpleDateFormat sdfDay = new SimpleDateFormat("d");
		this.todayText = sdf.format(date);
		this.year = CommonUtils.toInt(sdfYear.format(date));
		this.month = CommonUtils.toInt(sdfMonth.format(date));
		this.day = CommonUtils.toInt(sdfDay.format(date));
		this.notifyOptions.add(0, "不提醒");

		for (int i = 1; i < 8; ++i) {
			this.notifyOptions.add(i, "提前" + i);
		}

	}

	/**
	 * Starts with a 5-day duration, a 28-day cycle and a reminder 3 days early, showing each value
	 * and hiding its arrow.
	 */
	private void setDefaults() {
		this.durationView.setVisibility(View.VISIBLE);
		this.durationView.setText("5" + "天");
		this.durationDays = "5";
		this.durationArrow.setVisibility(View.GONE);
		this.periodText.setVisibility(View.VISIBLE);
		this.periodText.setText("28" + "天");
		this.periodLength = "28";
		this.periodArrow.setVisibility(View.GONE);
		this.notifyView.setVisibility(View.VISIBLE);
		this.notifyView.setText("提前3" + "天提醒");
		// Characters 0 and 1 are the prefix, so substring(2, 3) keeps the digit 3.
		this.notifyText = "提前3".substring(2, 3);
		this.notifyArrow.setVisibility(View.GONE);
	}

	/**
	 * A new adapter is built each time because the displayed month comes from the offsets given at
	 * construction; the title is then read back from it.
	 */
	final void refreshCalendar() {
		this.adapter = new PeriodCalendarAdapter(this, this.getResources(),
						this.monthOffset, this.yearOffset, this.year, this.month,
						this.day, this.fromUser, this.userId);
		this.calendarGrid.setAdapter(this.adapter);
		this.updateMonthTitle(this.monthTitle);
	}

	/**
	 * Sends the session token and the person's id as customer_id; PeriodSaveCallback handles the
	 * answer.
	 */
	private void queryPhysiologyInfo(String userId) {
		String url = "https://api.example/thin/api/v1/user/query_physiology_info.json";
		Map<String, String> params = new HashMap();
		params.put("token", UserManager.getToken());
		params.put("customer_id", userId);
		RequestHelper.requestJson(this, url, params,
						new PeriodSaveCallback(this), true);
	}

	/**
	 * Also called on each month change, replacing the touch and day-click listeners with new ones
	 * bound to this activity.
	 */
	private void initCalendarGrid() {
		this.calendarGrid = (GridView) this.findViewById(R.id.calendar_grid);
		this.calendarGrid.setOnTouchListener(new PeriodTouchListener(this));
		this.calendarGrid.setOnItemClickListener(new PeriodDayClickListener(this));
	}

	/**
	 * Checks date, reminder, duration and cycle in that order and shows a toast only for the first
	 * empty one.
	 */
	private boolean validateInputs() {
		if (TextUtils.isEmpty(this.selectedDate)) {
			ToastUtil.show(this, this.getString(R.string.pls_select_date));
			return false;
		} else if (TextUtils.isEmpty(this.notifyText)) {
			ToastUtil.show(this, this.getString(R.string.pls_select_notify));
			return false;
		} else if (TextUtils.isEmpty(this.durationDays)) {
			ToastUtil.show(this, this.getString(R.string.pls_select_duration));
			return false;
		} else if (TextUtils.isEmpty(this.periodLength)) {
			ToastUtil.show(this, this.getString(R.string.pls_select_period));
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String getTitleText() {
		return this.getString(R.string.my_period);
	}

	/**
	 * Routes clicks from the month buttons, the start button and the three setting rows.
	 */
	@Override
	protected void onOtherClick(View v) {
		ChooseDataDialog d;
		Long time;
		switch (v.getId()) {
			case R.id.btn_next_month:
				this.changeMonth(true);
				break;
			case R.id.btn_prev_month:
				this.changeMonth(false);
				break;
			case R.id.btn_start:
				if (!this.submitting) {
					this.submitting = true;
					if (this.validateInputs()) {
						// A false result means any change was already made in the local table, so
						// only the calendar is redrawn and nothing is sent.
						if (!this.updateExistingPeriod()) {
							this.submitting = false;
							this.refreshCalendar();
							return;
						}

						// Otherwise the start date is sent as epoch milliseconds with duration,
						// reminder and cycle, and PeriodRecordCallback receives the same
						// timestamp.
						time = null;
						Map params = new HashMap();

						try {
							params.put("token", UserManager.getToken());
							time = CommonUtils.parseTimestamp(this.selectedDate, "yyyyMMdd");
							params.put("start_date", Long.toString(time));
							params.put("continue_date", this.durationDays);
							params.put("remind_date", this.notifyText);
							params.put("cycle_date", this.periodLength);
						} catch (Exception e) {
							e.printStackTrace();
						}

						long time1 = time;
						RequestHelper.requestJson(this, "https://api.example/thin/api/v1/user/set_physiology_info.json", params, new PeriodRecordCallback(this, time1), true);
						// The flag is released right after the request is queued, not when it
						// answers.
						this.submitting = false;
						return;
					}

					this.submitting = false;
				}
				break;
			case R.id.monthly_duration:
				// Duration choices span 2 to 9 days with 5 passed as the given value, matching
				// setDefaults; the cycle dialog below uses 14 to 100 with 28.
				d = new ChooseDataDialog(this, new DaysSelectListener(this));
				d.putListData(2, 9, "天", 5);
				d.show();
				break;
			case R.id.monthly_period:
				d = new ChooseDataDialog(this, new PeriodLengthListener(this));
				d.putListData(14, 100, "天", 28);
				d.show();
				break;
			case R.id.notify_setting:
				d = new ChooseDataDialog(this, new PeriodReminderListener(this));
				d.putListData(this.notifyOptions, "天", "提前3");
				d.show();
		}

	}

	/**
	 * Adds one leading zero below 10, so 7 gives 07 and 12 stays 12; a four-digit year passes
	 * through unchanged.
	 */
	String formatTwoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * Leaves the row alone and returns true when the selected day is 14 or more days after the
	 * row's start. Otherwise it overwrites that row's start with selectedDate plus the current
	 * cycle, duration and reminder, and returns false. The cursor must already sit on the row.
	 */
	private boolean updatePeriodRecord(Long selectedTime, int id, Cursor cursor, int position) {
		Long start = cursor.getLong(cursor.getColumnIndex("start_time"));
		if (selectedTime.longValue() - start.longValue() >= 0L
						&& selectedTime.longValue() - start.longValue() >= this.dayMillis * 14L) {
			return true;
		} else {
			ContentValues value = new ContentValues();
			value.put("userId", this.userId);

			try {
				value.put("start_time", Long.toString(CommonUtils.parseTimestamp(this.selectedDate, "yyyyMMdd")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			value.put("period_date", this.periodLength);
			value.put("duration", this.durationDays);
			value.put("remind_date", this.notifyText);
			this.getContentResolver().update(ThinContract.Period.contentUri, value, "_id=?", new String[]{String.valueOf(id)});
			return false;
		}
	}

	/**
	 * Shows the adapter's displayed year and month in bold, e.g. 2024年3月 followed by a tab.
	 */
	public void updateMonthTitle(TextView monthTitle) {
		monthTitle.setText((new StringBuffer()).append(this.adapter.getDisplayYear()).append("年").append(this.adapter.getDisplayMonth()).append("月").append("\t"));
		monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Clears the chosen date and moves one month, then rebuilds the grid listeners and the
	 * adapter.
	 */
	private void changeMonth(boolean isNextMonth) {
		this.selectedDate = null;
		if (isNextMonth) {
			++this.monthOffset;
		} else {
			--this.monthOffset;
		}

		this.initCalendarGrid();
		this.refreshCalendar();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_period;
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
}
