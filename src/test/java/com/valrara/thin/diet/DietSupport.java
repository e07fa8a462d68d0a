package com.valrara.thin.diet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.AddFoodActivity;
import com.valrara.thin.activity.FoodRecordActivity;
import com.valrara.thin.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

/** The diary and the period calendar as a user reaches them from the Me tab. */
final class DietSupport {
    private DietSupport() {
    }

    /** Logs in, opens the Me tab and taps its entry; returns the screen that the tap starts. */
    static <T extends Activity> T openFromMe(String phone, int entry, Class<T> screen) {
        return openFromMe(TestSupport.loginToHome(phone, "secret1"), entry, screen);
    }

    static <T extends Activity> T openFromMe(MainActivity main, int entry, Class<T> screen) {
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.await(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        main.findViewById(entry).performClick();
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        // The replies to the screen's first requests (the day's meals, the period) handled.
        TestSupport.awaitReplies();
        return activity;
    }

    /**
     * Opens the meal's add screen (by its header while the meal is empty, else by its add row), picks the foods
     * at the given rows of the first category, 150 g each, and goes back with them.
     */
    static void addFoods(FoodRecordActivity record, int meal, int... rows) {
        ExpandableListView list = record.findViewById(R.id.expendlist);
        int children = list.getExpandableListAdapter().getChildrenCount(meal);
        long packed = children == 1 ? ExpandableListView.getPackedPositionForGroup(meal)
                : ExpandableListView.getPackedPositionForChild(meal, children - 1);
        int flat = list.getFlatListPosition(packed);
        View view = list.getChildAt(flat - list.getFirstVisiblePosition());
        if (children == 1) {
            list.performItemClick(view, flat, meal);
        } else {
            view.performClick();
        }
        ShadowActivity.IntentForResult add = shadowOf(record).getNextStartedActivityForResult();
        AddFoodActivity adder = Robolectric.buildActivity(AddFoodActivity.class, add.intent).setup().get();
        ListView foods = adder.findViewById(R.id.my_list);
        TestSupport.await(() -> foods.getChildCount() > foods.getHeaderViewsCount() + rows.length);
        for (int row : rows) {
            int pos = foods.getHeaderViewsCount() + row;
            foods.performItemClick(foods.getChildAt(pos), pos, foods.getItemIdAtPosition(pos));
            Dialog amount = ShadowDialog.getLatestDialog();
            for (int key : new int[]{R.id.food_1, R.id.food_5, R.id.food_0}) {
                amount.findViewById(key).performClick();
            }
            amount.findViewById(R.id.btn_right).performClick();
        }
        adder.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_image_left).performClick();
        shadowOf(record).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
    }

    /** The shown row of the food with that name, or null. */
    static View row(FoodRecordActivity record, String name) {
        ExpandableListView list = record.findViewById(R.id.expendlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && name.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of a view in the header of the meal. */
    static String header(FoodRecordActivity record, int meal, int id) {
        ExpandableListView list = record.findViewById(R.id.expendlist);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(meal));
        return ((TextView) list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /** The day's records of one meal on the server stand-in, read through its endpoint. */
    static JSONArray serverMeal(LocalDate day, int meal) {
        try {
            long ms = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            JSONObject reply = new JSONObject(TestSupport.post("diet/list_customer_diet", "token", UserManager.getToken(), "time", String.valueOf(ms)));
            return reply.getJSONObject("data").getJSONArray("diet_contents").getJSONObject(meal - 1).getJSONArray("diet_content_vos");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int rows(android.net.Uri table, String where, String... args) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, where, args, null)) {
            return c.getCount();
        }
    }
}
