/*
 * Handles a tap on a day cell of the PeriodActivity calendar. It joins the displayed year and
 * month with the tapped day into one number, and the activity's year, month and day into a limit
 * number. Days after the limit, or outside the displayed month, are refused with a toast.
 * Otherwise the start day and selected date are stored and the grid is redrawn.
 */
package com.valrara.thin.activity;

import android.view.View;
import android.widget.AdapterView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

class PeriodDayClickListener implements AdapterView.OnItemClickListener {
    final PeriodActivity activity;

    PeriodDayClickListener(PeriodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String date = this.activity.adapter.getDayLabel(position);
        // Only the text before the first '.' of the cell label is used as the day number.
        String day = date.split("\\.")[0];
        StringBuilder dateBuilder = new StringBuilder(this.activity.formatTwoDigits(CommonUtils.toInt(this.activity.adapter.getDisplayYear())));
        dateBuilder.append(this.activity.formatTwoDigits(CommonUtils.toInt(this.activity.adapter.getDisplayMonth())));
        dateBuilder.append(this.activity.formatTwoDigits(CommonUtils.toInt(day)));
        String inputMonthDate = dateBuilder.toString();
        StringBuilder endDateBuidler = new StringBuilder(this.activity.formatTwoDigits(this.activity.year));
        endDateBuidler.append(this.activity.formatTwoDigits(this.activity.month));
        endDateBuidler.append(this.activity.formatTwoDigits(this.activity.day));
        String endDate = endDateBuidler.toString();
        if(this.activity.adapter.isInCurrentMonth(position)) {
            // A day is refused only when its joined number exceeds the limit's, so the limit day
            // itself passes with a difference of 0. For example, 20240315 against 20240310 gives 5
            // and shows the unable-select toast.
            if(CommonUtils.toInt(inputMonthDate) - CommonUtils.toInt(endDate) > 0) {
                ToastUtil.showToast(this.activity, this.activity.getString(R.string.unable_select));
            } else {
                String monthString = this.activity.adapter.getDisplayMonth();
                String yearString = this.activity.adapter.getDisplayYear();
                // selectedDate is padded here by hand, not with formatTwoDigits, and the year
                // string is used as is. For example, year "2024", month "3" and day "7" give
                // "20240307".
                if(CommonUtils.toInt(monthString) < 10) {
                    monthString = "0" + monthString;
                }

                if(CommonUtils.toInt(day) < 10) {
                    day = "0" + day;
                }

                this.activity.startDay = day;
                this.activity.selectedDate = yearString + monthString + this.activity.startDay;
                // The grid is told to redraw only after both startDay and selectedDate are set.
                this.activity.adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(this.activity, "所选择的日期不是这个月的日期，换一天试试");
        }

    }
}
