/*
 * Reads the active user's weight records from the content provider and averages them per day, per
 * calendar month or per week. Each group becomes a WeightInfo whose measures are rounded to one
 * decimal and whose time field holds a display label. Each query method builds its own projection,
 * appends a GROUP BY to the user filter, reads the cursor by column position and closes it in a
 * finally block. They return null rather than an empty list when nothing matches or anything
 * throws, and getRecentWeights trims the daily result.
 */
package com.valrara.thin.action;

import android.content.Context;
import android.database.Cursor;

import com.valrara.thin.model.WeightInfo;
import com.valrara.thin.provider.ThinContract.Weight;
import com.valrara.thin.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeightQuery {

	/**
	 * 查询最近3条记录
	 */
	public static List<WeightInfo> getRecentWeights(Context context){
		List<WeightInfo> list = getDailyWeights(context);
		// Removing from the front keeps the last three groups in the cursor's order; a null daily
		// result is passed straight through.
		if(list != null){
			while(list.size() > 3) list.remove(0);
		}
		return list;
	}
	
	/**
	 * 按天查询
	 */
	public static List<WeightInfo> getDailyWeights(Context context){
		Cursor c = null;
		try{
			// The GROUP BY rides inside the selection string, so the query only works if the
			// provider puts the selection last in its WHERE clause. create_time holds milliseconds
			// and is divided by 1000 because 'unixepoch' takes seconds, and 'localtime' makes day
			// boundaries follow the device time zone.
			c = context.getContentResolver().query(Weight.contentUri, 
					new String[]{"strftime('%Y-%m-%d',create_time/1000,'unixepoch','localtime') as day, strftime('%m/%d',create_time/1000,'unixepoch','localtime') as showday," +
							"avg(weight),avg(bmi),avg(bmr),avg(body_age),avg(bone),avg(fat),avg(visceral_fat)," +
							"avg(protein),avg(water),avg(muscle),(create_time)"},
					"weight_user_id=" + UserManager.getActiveUser().userId
							+ " group by day",
					null, null);
			// An empty result gives null, not an empty list.
			if(c == null || c.getCount() <= 0) return null;
			List<WeightInfo> infos = new ArrayList<WeightInfo>();
			while(c.moveToNext()){
				WeightInfo info = new WeightInfo();
				// Positions follow the projection: 0 is the day key, 1 the month/day label, 2 to
				// 11 the averages in listed order, 12 create_time.
				info.weight = CommonUtils.roundOneDecimal(c.getFloat(2));
				info.bmi = CommonUtils.roundOneDecimal(c.getFloat(3));
				info.bmr = CommonUtils.roundOneDecimal(c.getFloat(4));
				info.body_age = CommonUtils.roundOneDecimal(c.getFloat(5));
				info.bone = CommonUtils.roundOneDecimal(c.getFloat(6));
				info.fat = CommonUtils.roundOneDecimal(c.getFloat(7));
				info.visceral_fat = CommonUtils.roundOneDecimal(c.getFloat(8));
				info.protein = CommonUtils.roundOneDecimal(c.getFloat(9));
				info.water = CommonUtils.roundOneDecimal(c.getFloat(10));
				info.muscle = CommonUtils.roundOneDecimal(c.getFloat(11));
				// create_time is not aggregated, so SQLite takes it from one of the rows in that
				// day's group.
				info.create_time = c.getLong(12);
				info.time = c.getString(1);
				infos.add(info);
			}
			return infos;
		} catch (Exception e) {
			// Any exception in the try, including one raised while building the user filter, is
			// printed and turned into null; the finally still closes the cursor.
			e.printStackTrace();
			return null;
		} finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * 按月查询
	 */
	public static List<WeightInfo> getMonthlyWeights(Context context){
		Cursor c = null;
		try{
			// Grouped by year and month with no create_time column, so every index is one lower
			// than in the daily query and create_time stays unset.
			c = context.getContentResolver().query(Weight.contentUri, 
					new String[]{"strftime('%Y/%m',create_time/1000,'unixepoch','localtime') as month, " +
							"avg(weight),avg(bmi),avg(bmr),avg(body_age),avg(bone),avg(fat),avg(visceral_fat)," +
							"avg(protein),avg(water),avg(muscle)"},
							"weight_user_id=" + UserManager.getActiveUser().userId
							+ " group by month",
					null, null);
			if(c == null || c.getCount() <= 0) return null;
			List<WeightInfo> infos = new ArrayList<WeightInfo>();
			while(c.moveToNext()){
				WeightInfo info = new WeightInfo();
				info.weight = CommonUtils.roundOneDecimal(c.getFloat(1));
				info.bmi = CommonUtils.roundOneDecimal(c.getFloat(2));
				info.bmr = CommonUtils.roundOneDecimal(c.getFloat(3));
				info.body_age = CommonUtils.roundOneDecimal(c.getFloat(4));
				info.bone = CommonUtils.roundOneDecimal(c.getFloat(5));
				info.fat = CommonUtils.roundOneDecimal(c.getFloat(6));
				info.visceral_fat = CommonUtils.roundOneDecimal(c.getFloat(7));
				info.protein = CommonUtils.roundOneDecimal(c.getFloat(8));
				info.water = CommonUtils.roundOneDecimal(c.getFloat(9));
				info.muscle = CommonUtils.roundOneDecimal(c.getFloat(10));
				info.time = c.getString(0);
				infos.add(info);
			}
			return infos;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * 按周查询
	 */
	public static List<WeightInfo> getWeeklyWeights(Context context){
		Cursor c = null;
		try{
			// Finds cur, the start of the current week: getWeekDay counts from 1, so stepping back
			// weekDay - 1 whole days and setting the clock to 00:00:00 lands on the week's first
			// day.
			Calendar cd = Calendar.getInstance();
			int weekDay = getWeekDay(cd);
			cd.setTimeInMillis(cd.getTimeInMillis() - (weekDay -1)*24*3600*1000);
			cd.set(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			long cur = cd.getTimeInMillis();
			// 604,800,000 ms, which still fits in an int.
			long interval = 3600*24*7*1000;//每周的毫秒数
			// mtime is the week index relative to cur. SQLite integer division truncates toward
			// zero, so rows before cur first subtract interval - 1: cur - 1 gives (-1 - 604799999)
			// / 604800000 = -1, cur gives 0, cur + 604800000 gives 1.
			c = context.getContentResolver().query(Weight.contentUri, 
					new String[]{"create_time, avg(weight)," +
							"(create_time-" + cur + "-(create_time<" + cur + ")*" + (interval - 1) + ")/" + interval + " as mtime," + // rounds down before cur too
							"avg(bmi),avg(bmr),avg(body_age),avg(bone),avg(fat),avg(visceral_fat)," +
							"avg(protein),avg(water),avg(muscle)"},
					"weight_user_id=" + UserManager.getActiveUser().userId
							+ " group by mtime", null, null);
			if(c == null || c.getCount() <= 0) return null;
			List<WeightInfo> infos = new ArrayList<WeightInfo>();
			while(c.moveToNext()){
				WeightInfo info = new WeightInfo();
				// Index 2 is mtime, used only for grouping, so the remaining averages start at 3.
				info.weight = CommonUtils.roundOneDecimal(c.getFloat(1));
				info.bmi = CommonUtils.roundOneDecimal(c.getFloat(3));
				info.bmr = CommonUtils.roundOneDecimal(c.getFloat(4));
				info.body_age = CommonUtils.roundOneDecimal(c.getFloat(5));
				info.bone = CommonUtils.roundOneDecimal(c.getFloat(6));
				info.fat = CommonUtils.roundOneDecimal(c.getFloat(7));
				info.visceral_fat = CommonUtils.roundOneDecimal(c.getFloat(8));
				info.protein = CommonUtils.roundOneDecimal(c.getFloat(9));
				info.water = CommonUtils.roundOneDecimal(c.getFloat(10));
				info.muscle = CommonUtils.roundOneDecimal(c.getFloat(11));
				// The label is rebuilt from the group's create_time: that moment is stepped back
				// to its week start like cur, then formatted as month/day joined to the day six
				// days later; Calendar.MONTH is zero based, hence the +1.
				cd.setTimeInMillis(c.getLong(0));
				weekDay = getWeekDay(cd);
				long time = cd.getTimeInMillis() - 24*3600*(weekDay-1)*1000;
				cd.setTimeInMillis(time);
				StringBuilder tmp = new StringBuilder();
				tmp.append(cd.get(Calendar.MONTH)+1).append("/")
				.append(cd.get(Calendar.DAY_OF_MONTH));
				cd.setTimeInMillis(time+24*3600*1000*6);
				tmp.append("-").append(cd.get(Calendar.MONTH)+1)
				.append("/").append(cd.get(Calendar.DAY_OF_MONTH));
				info.time = tmp.toString();
				infos.add(info);
			}
			return infos;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * 获取是星期几
	 * 一周从星期天开始时：星期一：1 ...... 星期天：7
	 * 否则直接返回 DAY_OF_WEEK
	 */
	private static int getWeekDay(Calendar cd){
		// With Sunday as first day, DAY_OF_WEEK (Sunday 1 to Saturday 7) shifts so Monday is 1 and
		// Sunday, which would become 0, is 7; Wednesday 4 becomes 3. Otherwise the raw value is
		// returned, so Sunday stays 1.
		int weekDay = cd.get(Calendar.DAY_OF_WEEK);
		if(cd.getFirstDayOfWeek() == Calendar.SUNDAY){
			weekDay = cd.get(Calendar.DAY_OF_WEEK)-1;
			if(weekDay == 0) weekDay =7;
		}
		return weekDay;
	}
}
