/*
 * Shows the weight records of one user from the local Weight table and lets the user select and
 * delete them. requestData fetches a page from the server, handleResponse writes its rows into the
 * table, and the cursor loader shows them newest first. The right title button toggles edit mode,
 * which makes the WeightRecordAdapter selectable and shows the delete button. The adapter reports
 * selections through onSelectionChanged, and deletion goes through a confirm dialog to
 * WeightDeleteConfirmListener, which calls deleteSelectedWeights.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.WeightRecordAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.DialogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManagerFragment extends BaseListFragment implements WeightRecordAdapter.OnSelectionChangedListener {
    /**
     * Ids last reported by the adapter; null until the first selection change, so the delete
     * button stays disabled until then.
     */
    List<String> selectedIds;
    private Button deleteButton;
    private boolean editMode;

    /**
     * Removes each selected record from the Weight table by weight_id, then empties the selection
     * in this list and in the adapter and disables the delete button; any exception, such as from
     * a null selection, is swallowed.
     */
    final void deleteSelectedWeights() {
        try {
            ContentResolver resolver = this.activity.getContentResolver();
            Iterator iterator = this.selectedIds.iterator();

            while(iterator.hasNext()) {
                String id = (String)iterator.next();
                resolver.delete(ThinContract.Weight.contentUri, "weight_id =? ", new String[]{id});
            }

            this.selectedIds.clear();
            if (this.adapter != null && this.adapter instanceof WeightRecordAdapter) {
                ((WeightRecordAdapter)this.adapter).clearSelection();
            }

            this.updateDeleteButton();
        } catch (Exception ignored) {
        }

    }

    private void updateDeleteButton() {
        // Relies on initViews2 having set deleteButton.
        this.deleteButton.setEnabled(this.selectedIds != null && this.selectedIds.size() > 0);
    }

    public static BaseListFragment newInstance(String tagId) {
        DataManagerFragment fragment = new DataManagerFragment();
        // The base newInstance sets up this fragment with the given tag id and layout; tagId is
        // then the weight_user_id used both for loading rows and for clearing them.
        BaseListFragment.newInstance(10000, tagId, R.layout.fragment_data_manager_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", UserManager.getActiveUser().token);
        // Pages hold 100 rows; handleResponse uses the same 100 to detect a short page.
        params.put("size", String.valueOf(100));
        params.put("page", String.valueOf(this.pageNo));
        RequestHelper.requestJson(this.activity, "https://api.slimming.example/thin/api/v1/weight/get_weight.json", params, this.requestCallback, false);
    }

    @Override
    protected void onNoData() {
        this.showEmptyView("暂时没有您的数据呢");
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.data_delete) {
            DialogUtils.showConfirmDialog(this.activity, (String)null, "重要提示：如果确认删除，您选中的体重数据将不再显示，并永久删除，是否继续", "确定", "取消", new WeightDeleteConfirmListener(this));
        }

    }

    @Override
    protected boolean handleResponse(JSONObject res) {
        try {
            JSONArray vms;
            // A missing data object throws here and the outer catch swallows it, so the table is
            // not touched.
            if ((vms = res.optJSONObject("data").optJSONArray("rows")) != null && vms.length() != 0) {
                int len = vms.length();
                ContentValues[] values = new ContentValues[len];

                for(int i = 0; i < len; ++i) {
                    JSONObject vm = vms.getJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put("weight_id", vm.optString("id"));
                    value.put("weight_user_id", vm.optString("user_id"));
                    value.put("weight", vm.optString("weight"));
                    // create_time is filled from the server's client_id, and that column orders
                    // the list.
                    value.put("create_time", vm.optString("client_id"));
                    value.put("uploaded", "1");
                    String str;
                    // Server field names map to other column names, e.g. muscle_rate to muscle,
                    // moisture to water, bone_mass to bone, basal_metabolism to bmr and
                    // body_fat_rate to fat.
                    if ((str = vm.optString("muscle_rate")) != null) {
                        value.put("muscle", str);
                    }

                    if ((str = vm.optString("body_age")) != null) {
                        value.put("body_age", str);
                    }

                    if ((str = vm.optString("bmi")) != null) {
                        value.put("bmi", str);
                    }

                    if ((str = vm.optString("moisture")) != null) {
                        value.put("water", str);
                    }

                    if ((str = vm.optString("protein")) != null) {
                        value.put("protein", str);
                    }

                    if ((str = vm.optString("visceral_fat")) != null) {
                        value.put("visceral_fat", str);
                    }

                    if ((str = vm.optString("bone_mass")) != null) {
                        value.put("bone", str);
                    }

                    if ((str = vm.optString("basal_metabolism")) != null) {
                        value.put("bmr", str);
                    }

                    if ((str = vm.optString("body_fat_rate")) != null) {
                        value.put("fat", str);
                    }

                    // The first row of a page with fewer than 100 rows is flagged first_page; e.g.
                    // 37 rows flags row 0, while a full page of 100 flags none.
                    if (i == 0 && len < 100) {
                        value.put("first_page", true);
                    }

                    values[i] = value;
                }

                this.activity.getContentResolver().bulkInsert(ThinContract.Weight.contentUri, values);
            } else {
                try {
                    // With no rows returned, all local records of this user are deleted; if any
                    // were removed the method returns at once, and only when none existed does it
                    // call onNoData.
                    int count = this.activity.getContentResolver().delete(ThinContract.Weight.contentUri, "weight_user_id =? ", new String[]{this.tagId});
                    if (count > 0) {
                        return false;
                    }

                    this.onNoData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }

        // Every path returns false.
        return false;
    }

    @Override
    protected void onRightClick(View v) {
        // v is not read, so onLoadFinished can call this with null to leave edit mode.
        this.editMode = !this.editMode;
        this.setRightText(this.editMode ? "完成" : "编辑");
        if (this.adapter != null && this.adapter instanceof WeightRecordAdapter) {
            ((WeightRecordAdapter)this.adapter).setSelectable(this.editMode);
            this.adapter.notifyDataSetChanged();
        }

        this.deleteButton.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View contentView) {
        View header = inflater.inflate(R.layout.fragment_data_manager_head_layout, null);
        this.listView.addHeaderView(header);
        this.listView.setDividerHeight(0);
        this.listView.setDivider(null);
        // The delete button starts disabled and sends clicks to this fragment, where onOtherClick
        // opens the confirm dialog.
        this.deleteButton = (Button) contentView.findViewById(R.id.data_delete);
        this.deleteButton.setEnabled(false);
        this.deleteButton.setOnClickListener(this);
        this.setRightText("编辑");
        this.setLeftImage(R.drawable.icon_back);
    }

    @Override
    protected String getTitle() {
        return "数据管理";
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Loads only this tag id's rows, newest create_time first.
        return new CursorLoader(this.activity, ThinContract.Weight.contentUri, null, "weight_user_id =? ", new String[]{this.tagId}, "create_time DESC");
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
    }

    @Override
    public void onSelectionChanged(List<String> values) {
        // The list reference is kept as given; deleteSelectedWeights later clears this same list.
        this.selectedIds = values;
        this.updateDeleteButton();
    }

    @Override
    protected CursorAdapter createAdapter(int layoutId) {
        WeightRecordAdapter adapter = new WeightRecordAdapter(this.activity, null);
        // A newly created adapter takes the current edit mode, so its selectable state matches the
        // title button.
        adapter.setSelectable(this.editMode);
        adapter.setCheckedListener(this);
        return adapter;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // If the list becomes empty while editing, edit mode is switched off, which hides the
        // delete button and resets the title text.
        if ((data == null || data.getCount() == 0) && this.editMode) {
            this.onRightClick((View)null);
        }

    }
}
