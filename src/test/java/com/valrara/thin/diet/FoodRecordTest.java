/*
 * Drives the food record screen under Robolectric against the test server, which is started once
 * for the class, and checks each change in three places: the local Food2 rows, the server's meal
 * list and the totals on screen. The first test saves two lunch foods and then deletes one. The
 * second seeds dinners on the server through dinnerOn, then finds days with calendar, month and
 * dayOne: calendar opens the date picker, month waits for a month's grid to be built, and dayOne
 * finds day 1's cell. The paired assertions show that meal group index g on screen is stored and
 * sent as type g + 1, for example group 1 as type 2.
 */
package com.valrara.thin.diet;

import static com.valrara.thin.diet.DietSupport.addFoods;
import static com.valrara.thin.diet.DietSupport.header;
import static com.valrara.thin.diet.DietSupport.row;
import static com.valrara.thin.diet.DietSupport.rows;
import static com.valrara.thin.diet.DietSupport.serverMeal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.CalendarAdapter;
import com.valrara.thin.activity.FoodRecordActivity;
import com.valrara.thin.provider.ThinContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class FoodRecordTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void twoFoodsAddedToLunchAreSavedThenOneIsDeleted() throws Exception {
        FoodRecordActivity record = DietSupport.openFromMe("13900001301", R.id.food_record, FoodRecordActivity.class);
        addFoods(record, 1, 0, 1);
        record.findViewById(R.id.save_add_food_btn).performClick();
        // Saving is asynchronous, so the test polls the local table before it reads the server;
        // type 2 is the lunch group shown at index 1.
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "2") == 2);
        assertEquals(2, serverMeal(LocalDate.now(), 2).length());
        assertEquals("390", header(record, 1, R.id.tv_total));
        assertEquals("米饭", serverMeal(LocalDate.now(), 2).getJSONObject(0).getString("name"));

        // Tapping a saved row's holder deletes it. The total drops from 390 to 216, so the removed
        // 米饭 accounted for 174.
        row(record, "米饭").findViewById(R.id.holder).performClick();
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "2") == 1);
        assertEquals(1, serverMeal(LocalDate.now(), 2).length());
        assertNull(row(record, "米饭"));
        assertEquals("216", ((TextView) record.findViewById(R.id.total_cal)).getText().toString());
    }

    @Test
    public void anotherDayPickedInTheCalendarShowsItsMeals() {
        FoodRecordActivity record = DietSupport.openFromMe("13900001302", R.id.food_record, FoodRecordActivity.class);
        // This is the first of last month, so one press of the previous-month button from the
        // current month reaches it.
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        dinnerOn(first);
        Dialog calendar = calendar(record);
        month(calendar, LocalDate.now());
        calendar.findViewById(R.id.btn_prev_month).performClick();
        GridView grid = month(calendar, first);
        int day1 = dayOne(grid);
        // Day 1 carries the dot for the seeded dinner; day 2, with nothing recorded, does not.
        assertEquals(View.VISIBLE, grid.getChildAt(day1).findViewById(R.id.dot_view).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(day1 + 1).findViewById(R.id.dot_view).getVisibility());

        // Picking day 1 retitles the screen with that date in yyyy.MM.dd form. It also loads that
        // day's meals into the local table as type 3, the dinner group, whose header then sums to
        // the seeded 223.
        grid.performItemClick(grid.getChildAt(day1), day1, day1);
        assertEquals(first.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), ((TextView) record.findViewById(R.id.activity_title_spe)).getText().toString());
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=? AND content=?", "3", "馒头") == 1);
        assertEquals("223", header(record, 2, R.id.tv_total));

        // 晚餐 open, then the next day, which has no records: its list shows none of those foods, and a food picked
        // there then tapped away is not sent.
        ExpandableListView list = record.findViewById(R.id.expendlist);
        // A ListView has children only for visible rows, so the flat position is shifted by the
        // first visible one to find the dinner header's view to click.
        int dinner = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
        list.performItemClick(list.getChildAt(dinner - list.getFirstVisiblePosition()), dinner, 2);
        TestSupport.await(() -> row(record, "馒头") != null);
        // The picker reopens on the month of the shown day, so the same grid index day1 + 1 is
        // that month's second day.
        GridView next = month(calendar(record), first);
        next.performItemClick(next.getChildAt(day1 + 1), day1 + 1, day1 + 1);
        // A count of one is the add row alone, which MealRulesTest counts as well, so the new day
        // lists no foods.
        TestSupport.await(() -> list.getExpandableListAdapter().getChildrenCount(2) == 1);
        assertNull(row(record, "馒头"));
        // A food picked for this empty day and tapped off again before saving leaves nothing to
        // send. After the save toast, the server's dinner for that day is still empty.
        addFoods(record, 2, 0);
        TestSupport.await(() -> row(record, "米饭") != null);
        row(record, "米饭").findViewById(R.id.holder).performClick();
        record.findViewById(R.id.save_add_food_btn).performClick();
        TestSupport.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, serverMeal(first.plusDays(1), 3).length());

        // Paged back month by month past January, the calendar shows November of the year before with its meal.
        LocalDate november = first.minusMonths(first.getMonthValue() + 1);
        dinnerOn(november);
        Dialog earlier = calendar(record);
        // The picker opens on the month of the shown day, which is first's month, so the loop
        // counts back from there.
        month(earlier, first);
        GridView past = null;
        // Each press is followed by month(), which waits until the title names that month. The
        // loop runs at least twice, so past is set, and after first.getMonthValue() + 1 presses it
        // holds november's grid.
        for (int back = 1; back <= first.getMonthValue() + 1; back++) {
            earlier.findViewById(R.id.btn_prev_month).performClick();
            past = month(earlier, first.minusMonths(back));
        }
        assertEquals(View.VISIBLE, past.getChildAt(dayOne(past)).findViewById(R.id.dot_view).getVisibility());
    }

    /** 100 g of 馒头 (223 kcal) saved on the server as the day's dinner. */
    static void dinnerOn(LocalDate day) {
        // The date is sent in basic ISO form, yyyyMMdd; type 3 is the dinner group.
        TestSupport.post("diet/set_diet_record", "token", UserManager.getToken(), "data",
                "[{\"type\":3,\"time\":\"" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "\",\"food_id\":\"202\",\"gram\":\"100\",\"calories\":\"223\"}]");
    }

    /** The calendar that the date title opens. */
    static Dialog calendar(FoodRecordActivity record) {
        record.findViewById(R.id.activity_title_spe).performClick();
        // The latest dialog that Robolectric has recorded is taken to be the calendar.
        return ShadowDialog.getLatestDialog();
    }

    /** The calendar's grid once the reply for the day's month has built it: the month's title set, its marked cells laid out. */
    static GridView month(Dialog calendar, LocalDate day) {
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        // The month number is not zero-padded, so March gives the year, 年, 3 and 月. startsWith
        // allows for further text after that.
        String month = day.getYear() + "年" + day.getMonthValue() + "月";
        TestSupport.await(() -> ((TextView) calendar.findViewById(R.id.tv_time)).getText().toString().startsWith(month)
                && grid.getChildCount() > 0);
        return grid;
    }

    /** The cell of the shown month's first day: the first label "1" (earlier cells end the month before). */
    static int dayOne(GridView grid) {
        for (int i = 0; ; i++) {
            if (((CalendarAdapter) grid.getAdapter()).getDayLabel(i).equals("1")) {
                return i;
            }
        }
    }
}
