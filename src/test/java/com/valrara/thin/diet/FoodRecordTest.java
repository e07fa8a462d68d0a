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
import android.widget.GridView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.CalendarAdapter2;
import com.valrara.thin.activity.FoodRecordActivity;
import com.valrara.thin.provider.ThinContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "2") == 2);
        assertEquals(2, serverMeal(LocalDate.now(), 2).length());
        assertEquals("390", header(record, 1, R.id.tv_total));
        assertEquals("米饭", serverMeal(LocalDate.now(), 2).getJSONObject(0).getString("name"));

        row(record, "米饭").findViewById(R.id.holder).performClick();
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "2") == 1);
        assertEquals(1, serverMeal(LocalDate.now(), 2).length());
        assertNull(row(record, "米饭"));
        assertEquals("216", ((TextView) record.findViewById(R.id.total_cal)).getText().toString());
    }

    @Test
    public void anotherDayPickedInTheCalendarShowsItsMeals() {
        FoodRecordActivity record = DietSupport.openFromMe("13900001302", R.id.food_record, FoodRecordActivity.class);
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        TestSupport.post("diet/set_diet_record", "token", UserManager.getToken(), "data",
                "[{\"type\":3,\"time\":\"" + first.format(DateTimeFormatter.BASIC_ISO_DATE) + "\",\"food_id\":\"202\",\"gram\":\"100\",\"calories\":\"223\"}]");
        record.findViewById(R.id.activity_title_spe).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        calendar.findViewById(R.id.btn_prev_month).performClick();
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        String month = first.getYear() + "年" + first.getMonthValue() + "月";
        TestSupport.await(() -> ((TextView) calendar.findViewById(R.id.tv_time)).getText().toString().startsWith(month)
                && grid.getChildCount() > 0);
        int day1 = dayOne(grid);
        assertEquals(View.VISIBLE, grid.getChildAt(day1).findViewById(R.id.dot_view).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(day1 + 1).findViewById(R.id.dot_view).getVisibility());

        grid.performItemClick(grid.getChildAt(day1), day1, day1);
        assertEquals(first.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), ((TextView) record.findViewById(R.id.activity_title_spe)).getText().toString());
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=? AND content=?", "3", "馒头") == 1);
        assertEquals("223", header(record, 2, R.id.tv_total));
    }

    /** The cell of the shown month's first day: the first label "1" (earlier cells end the month before). */
    static int dayOne(GridView grid) {
        for (int i = 0; ; i++) {
            if (((CalendarAdapter2) grid.getAdapter()).getDayLabel(i).equals("1")) {
                return i;
            }
        }
    }
}
