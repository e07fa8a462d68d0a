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
        String date = this.activity.calendarAdapter.getDateText(position);
        String day = date.split("\\.")[0];
        StringBuilder dateBuilder = new StringBuilder(PeriodActivity.access$7100(this.activity, CommonUtils.parseInt(this.activity.calendarAdapter.getCurrentYear())));
        dateBuilder.append(PeriodActivity.access$7100(this.activity, CommonUtils.parseInt(this.activity.calendarAdapter.getCurrentMonth())));
        dateBuilder.append(PeriodActivity.access$7100(this.activity, CommonUtils.parseInt(day)));
        String inputMonthDate = dateBuilder.toString();
        StringBuilder endDateBuidler = new StringBuilder(PeriodActivity.access$7100(this.activity, this.activity.endYear));
        endDateBuidler.append(PeriodActivity.access$7100(this.activity, this.activity.endMonth));
        endDateBuidler.append(PeriodActivity.access$7100(this.activity, this.activity.endDay));
        String endDate = endDateBuidler.toString();
        if(this.activity.calendarAdapter.isCurrentMonth(position)) {
            if(CommonUtils.parseInt(inputMonthDate) - CommonUtils.parseInt(endDate) > 0) {
                ToastUtil.showToast(this.activity, this.activity.getString(R.string.unable_select));
            } else {
                String monthString = this.activity.calendarAdapter.getCurrentMonth();
                String yearString = this.activity.calendarAdapter.getCurrentYear();
                if(CommonUtils.parseInt(monthString) < 10) {
                    monthString = "0" + monthString;
                }

                if(CommonUtils.parseInt(day) < 10) {
                    day = "0" + day;
                }

                this.activity.selectedDay = day;
                this.activity.selectedDate = yearString + monthString + this.activity.selectedDay;
                this.activity.calendarAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(this.activity, "所选择的日期不是这个月的日期，换一天试试");
        }

    }
}
