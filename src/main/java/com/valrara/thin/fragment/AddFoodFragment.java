/*
 * Lets the user pick foods for one meal from a local food table and collects them into a list that
 * is handed back to the calling activity. initViews2 builds a bar of category items. The position
 * in each item's ViewHolder picks the food_type that createCursorLoader queries. When no category
 * is selected, the loader instead does a LIKE match on searchPattern. Tapping a list row opens a
 * ChooseFoodDialog whose result goes through addFood into selectedFoods and raises the counter
 * shown as right text. On back, onLeftClick returns selectedFoods and the meal type as the
 * activity result; every food comes from the content provider and no network request is made.
 */
package com.valrara.thin.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.adapter.FoodAdapter;
import com.valrara.thin.model.Food;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.ChooseFoodDialog;
import com.valrara.thin.widget.EmptyView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddFoodFragment extends BaseListFragment {

    /**
     * Drawables for the category bar, in display order. Index i also selects food_type i + 1 in
     * the loader, so categoryNames must have at least as many entries as this array.
     */
    private static final Integer[] categoryIcons = new Integer[]{
            R.drawable.ic_food_often, R.drawable.ic_food_staple, R.drawable.ic_food_egg,
            R.drawable.ic_food_meat, R.drawable.ic_food_milk, R.drawable.ic_food_vegetable,
            R.drawable.ic_food_truffle, R.drawable.ic_food_bean, R.drawable.ic_food_drink,
            R.drawable.ic_food_oil, R.drawable.ic_food_condiment, R.drawable.ic_food_snack,
            R.drawable.ic_food_other
    };
    private String[] categoryNames;
    /**
     * The highlighted category item. While it is null, the list is filtered by searchPattern
     * instead of by category.
     */
    View selectedView;
    private EditText searchEdit;
    private String time;
    private ChooseFoodDialog chooseDialog;
    /**
     * Starts at the count passed in as number and grows by one per added food, so it can be larger
     * than selectedFoods.size().
     */
    int foodCount = 0;
    /**
     * SQL LIKE pattern; the bare % matches every food name.
     */
    private String searchPattern = "%";
    private ArrayList<Food> selectedFoods = new ArrayList<>();
    private JsonCallback foodListener = new FoodAddCallback(this);

    /**
     * Un-highlights the current category item by deactivating it and re-tinting its icon, then
     * forgets it. With selectedView null, the next load uses the search query.
     */
    final void clearSelection() {
        if (selectedView != null) {
            selectedView.setActivated(false);
            ViewHolder holder = (ViewHolder) selectedView.getTag();
            if (holder != null) {
                holder.thumb.setColorFilter(Color.parseColor("#99ffffff"), PorterDuff.Mode.MULTIPLY);
            }
        }
        selectedView = null;
    }

    @Override
    protected String getTitle() {
        // tagId holds the meal type; any other value gives an empty title.
        switch (CommonUtils.toInt(tagId)) {
            case 1:
                return "添加早餐";
            case 2:
                return "添加中餐";
            case 3:
                return "添加晚餐";
            case 4:
                return "添加加餐";
            default:
                return "";
        }
    }

    @Override
    protected void onNoData() {
        // Removing the click listener means tapping the empty view does nothing.
        emptyView.setState(EmptyView.State.NO_DATA,"没有找到食物");
        emptyView.setOnClickListener(null);
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new FoodAdapter(activity, null);
    }

    /**
     * Wraps the text for a contains match: rice becomes %rice%, and empty text gives %%, which
     * matches everything. The reload only uses this pattern while no category is selected.
     */
    public void setSearchKeyword(String text) {
        searchPattern = "%" + text + "%";
        restartLoader();
    }

    @Override
    protected void requestData() {
    }

    /**
     * Returns false for every input, so no network fetch is needed; for the same reason
     * requestData and handleResponse have nothing to do.
     */
    @Override
    protected boolean needsRequest(boolean init, boolean noData, long cacheSize) {
        return false;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        return false;
    }

    /**
     * Uses loader id 11 and stores the meal type as the string tagId, which getTitle and addFood
     * read back.
     */
    public static BaseListFragment newInstance(int mealType, int number, String time) {
        BaseListFragment notice = new AddFoodFragment();
        return putArguments(time, number, 11, String.valueOf(mealType),
                R.layout.fragment_add_food_layout, notice);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        // Loaded before the loop below, which indexes it at the same positions as categoryIcons.
        categoryNames = getResources().getStringArray(R.array.food_category);
        View view = rootView.findViewById(R.id.main_title);
        view.setBackgroundResource(android.R.color.transparent);

        setLeftImage(R.drawable.icon_back);
        // Keys number and time are the ones written by putArguments.
        foodCount = getArguments().getInt("number");
        time = getArguments().getString("time");
        if (foodCount > 0) {
            setRightText(String.valueOf(foodCount));
        }

        searchEdit = (EditText) rootView.findViewById(R.id.food_search);
        searchEdit.addTextChangedListener(new FoodSearchWatcher(this));
        // Enter hides the keyboard and is consumed. The key action isn't checked, so both the down
        // and the up event return true; other keys return false and still reach the EditText.
        searchEdit.setOnKeyListener((arg0, arg1, arg2) -> {
            boolean result = false;
            if (arg1 == KeyEvent.KEYCODE_ENTER) {
                try {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = true;
            }
            return result;
        });

        LinearLayout categoryBar = (LinearLayout) rootView.findViewById(R.id.food_category);

        // Item 0 starts selected and untinted while the rest are tinted, so the first load shows
        // category 0.
        for (int i = 0, len = categoryIcons.length; i < len; i++) {
            ViewHolder holder = new ViewHolder();
            View itemView = inflater.inflate(R.layout.fragment_food_category_item_layout, null);
            holder.thumb = itemView.findViewById(R.id.category_thumb);
            holder.thumb.setImageResource(categoryIcons[i]);
            holder.name = itemView.findViewById(R.id.category_name);
            holder.name.setText(categoryNames[i]);
            holder.position = i;
            // The tag carries the position that onOtherClick and createCursorLoader read back.
            itemView.setTag(holder);
            itemView.setOnClickListener(this);
            if (i == 0) {
                selectedView = itemView;
                holder.thumb.clearColorFilter();
                itemView.setActivated(true);
            } else {
                holder.thumb.setColorFilter(Color.parseColor("#99ffffff"), PorterDuff.Mode.MULTIPLY);
            }
            categoryBar.addView(itemView);
        }

        // Paging and pull refresh are turned off because a whole category comes from one local
        // query.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void onOtherClick(View v) {
        // Only views tagged with a ViewHolder, the category items, act here. The search box is
        // emptied, the keyboard hidden, the old item un-highlighted, the new one highlighted and
        // stored, and the list reloaded for its category. A tag of another type throws and is
        // swallowed.
        ViewHolder holder;
        try {
            holder = (ViewHolder) v.getTag();
            if (holder != null) {
                searchEdit.setText("");
                hideKeyboard(activity, searchEdit);

                clearSelection();
                holder.thumb.clearColorFilter();
                v.setActivated(true);
                selectedView = v;
                restartLoader();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onLeftClick(View v) {
        // Result code 10000 is set only when something was picked; otherwise the activity result
        // is left untouched before the base class handles the click.
        if (selectedFoods != null && selectedFoods.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("select_result", selectedFoods);
            intent.putExtra("type", tagId);
            activity.setResult(10000, intent);
        }
        super.onLeftClick(v);
    }

    /**
     * Packs the values into the fragment arguments; initViews2 reads number and time back by these
     * exact keys.
     */
    public static BaseListFragment putArguments(String date, int foodCount, int
            loaderId, String guideType, int layoutId, BaseListFragment fragment) {

        if (fragment != null) {
            Bundle args = new Bundle(4);
            args.putInt("number", foodCount);
            args.putString("time", date);
            args.putString("tagId", guideType);
            args.putInt("loaderId", loaderId);
            args.putInt("layoutResId", layoutId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void hideKeyboard(Context ctx, EditText editText) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView name;
        int position;
    }

    @Override
    protected void bindData(int id, Cursor cursor) {
        // Reads content as the name, record_content as the calories and food_id as the id. The id
        // is captured in the dialog callback, so the chosen food keeps it.
        String foodName = cursor.getString(cursor.getColumnIndex("content"));
        int calories = cursor.getInt(cursor.getColumnIndex("record_content"));
        int foodId = cursor.getInt(cursor.getColumnIndex("food_id"));
        // Any open dialog is closed first, so only one is ever shown.
        if (chooseDialog != null) chooseDialog.dismiss();
        chooseDialog = new ChooseFoodDialog(activity, foodName, calories,
                (arg0, amount, gram, foodName1) -> addFood(amount, gram, foodId, foodName1));
        chooseDialog.show();
    }

    /**
     * Builds a Food for the current meal type and time, appends it and updates the counter.
     * Calories are rounded half up by adding 0.5 and truncating: 152.6 gives 153 and 152.4 gives
     * 152.
     */
    private void addFood(float amount, String gram, int id, String foodName) {

        try {
            Food food = new Food();
            food.type = tagId;
            food.time = String.valueOf(time);
            food.food_id = String.valueOf(id);
            food.gram = gram;
            food.name = foodName;
            try {
                food.calories = String.valueOf((int) (amount + 0.5d));
                selectedFoods.add(selectedFoods.size(), food);
                foodCount++;
                setRightText(String.valueOf(foodCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int i, Bundle bundle) {
        // Category position p queries food_type p + 1. Position 0 also includes any food used more
        // than once, most used first. For example, the fourth item (position 3) queries food_type
        // 4 in provider order.
        if (selectedView != null) {
            ViewHolder holder = (ViewHolder) selectedView.getTag();
            if (holder != null) {
                int type = holder.position;
                if (type == 0) {
                    return new CursorLoader(activity, ThinContract.FoodList.contentUri, null,
                            "food_type = ? OR use_times > 1", new String[]{String.valueOf(type + 1)}, "use_times DESC");
                } else {
                    return new CursorLoader(activity, ThinContract.FoodList.contentUri, null,
                            "food_type = ? ", new String[]{String.valueOf(type + 1)}, null);
                }
            }
        }
        // Reached only when no category holder is selected, as after clearSelection.
        return new CursorLoader(activity, ThinContract.FoodList.contentUri, null,
                "content LIKE ? ", new String[]{searchPattern}, null);
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Jumps back to the first row after every reload, so a new category or search starts at
        // the top.
        super.onCursorLoaded(loader, data);
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
