/*
 * Checks the food record screen's five meal groups and how picks that are dropped before saving
 * are handled, under Robolectric against the test server. Each test uses its own phone number.
 * Group index g is saved locally and sent as type g + 1.
 */
package com.valrara.thin.diet;

import static com.valrara.thin.diet.DietSupport.addFoods;
import static com.valrara.thin.diet.DietSupport.header;
import static com.valrara.thin.diet.DietSupport.row;
import static com.valrara.thin.diet.DietSupport.rows;
import static com.valrara.thin.diet.DietSupport.serverMeal;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.FoodRecordActivity;
import com.valrara.thin.provider.ThinContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MealRulesTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void fiveMealGroupsAndTheFifthKeepsItsFoodsAcrossSaves() throws Exception {
        FoodRecordActivity record = DietSupport.openFromMe("13900001311", R.id.food_record, FoodRecordActivity.class);
        String[] names = {"早餐", "中餐", "晚餐", "加餐", "其他"};
        for (int meal = 0; meal < 5; meal++) {
            assertEquals(names[meal], header(record, meal, R.id.txt));
        }
        addFoods(record, 4, 2);
        record.findViewById(R.id.save_add_food_btn).performClick();
        // The second save must add to group 5's foods, not replace them: the local count goes from
        // 1 to 2, and the server also returns both foods.
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "5") == 1);
        addFoods(record, 4, 3);
        record.findViewById(R.id.save_add_food_btn).performClick();
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "5") == 2);
        assertEquals(2, serverMeal(LocalDate.now(), 5).length());
        // Two foods and one add row.
        assertEquals(3, ((ExpandableListView) record.findViewById(R.id.expendlist)).getExpandableListAdapter().getChildrenCount(4));
        // The header sums the two foods' calories: 81 + 80 = 161.
        assertEquals(String.valueOf(81 + 80), header(record, 4, R.id.tv_total));
    }

    @Test
    public void anUnsavedFoodTappedAwayIsNotSaved() throws Exception {
        FoodRecordActivity record = DietSupport.openFromMe("13900001312", R.id.food_record, FoodRecordActivity.class);
        addFoods(record, 0, 0, 1);
        TestSupport.await(() -> row(record, "米饭") != null);
        // 米饭 was picked but not saved, and tapping its holder drops it. Only 鸡蛋 is then stored and
        // sent as type 1.
        row(record, "米饭").findViewById(R.id.holder).performClick();
        record.findViewById(R.id.save_add_food_btn).performClick();
        TestSupport.await(() -> rows(ThinContract.Food2.contentUri, "type=?", "1") == 1);
        assertEquals("鸡蛋", serverMeal(LocalDate.now(), 1).getJSONObject(0).getString("name"));
        assertEquals(1, serverMeal(LocalDate.now(), 1).length());
    }
}
