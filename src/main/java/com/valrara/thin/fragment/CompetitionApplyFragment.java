/*
 * Shows a paged list of application questions for one competition (tagId), lets the user answer
 * them and submits all answers as one JSON array. requestData fetches the questions,
 * handleResponse bulk-inserts each one into the CompetitionApply content provider, and
 * createCursorLoader reads them back filtered by competition_id for adapter4 to render. initViews2
 * also asks the server for the user's apply state through CompetitionApplyStateCallback, and
 * onOtherClick checks the state field before it submits. answers is re-read from adapter4's inputs
 * on demand, and its size is compared with questionCount from the last parsed page.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.CompetitionApplyAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompetitionApplyFragment extends BaseListFragment {

    TextView submitButton;

    /**
     * Apply state for this user. Submission is refused while it is 0 or 2, and it starts at 0. It
     * is package-private, so classes in the same package can assign it.
     */
    int state = 0;

    /**
     * Latest answers from adapter4, keyed by question. It stays null until initViews2 creates it,
     * and getAnswerCount and onLeftClick both test for that null.
     */
    private Map<String, String> answers;

    /**
     * Created in createAdapter and read for the user's answers on submit and on back.
     */
    private CompetitionApplyAdapter adapter4;

    /**
     * Size of the question array from the last handled page. It is overwritten on every page, and
     * a submission must match it exactly.
     */
    private int questionCount;

    /**
     * Sends the token and the competition id. The reply goes to a CompetitionApplyStateCallback
     * that holds this fragment.
     */
    private void loadApplyState() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("id", tagId);
        CompetitionApplyStateCallback callback = new CompetitionApplyStateCallback(this);
        RequestHelper.requestJson(activity, "https://service.example/thin/api/v1/debate/query_user_state.json", params, callback, false);
    }

    /**
     * Hands the new fragment to the base newInstance together with 42, the tag id and the layout,
     * then returns that same instance.
     */
    public static BaseListFragment newInstance(String tagId) {
        CompetitionApplyFragment pf = new CompetitionApplyFragment();
        BaseListFragment.newInstance(42, tagId, R.layout.fragment_competition_apply_layout, pf);
        return pf;
    }

    @Override
    protected void requestData() {
        // Asks for page pageNo with 20 items per page. The base class's requestCallback receives
        // the reply.
        Map<String, String> params = new HashMap<>();
        params.put("id", tagId);
        params.put("page", String.valueOf(pageNo));
        params.put("size", "20");
        RequestHelper.requestJson(activity, "http://service.example/thin/api/v1/debate/query_question.json", params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        emptyView.setState(EmptyView.State.NO_DATA, "您还没有打赏记录！");
        emptyView.setOnClickListener(null);
    }

    /**
     * Returns 0 before initViews2 has run. After that it re-reads the inputs from adapter4, so the
     * count always reflects what is typed now.
     */
    public int getAnswerCount() {
        if (answers != null) {
            answers = adapter4.getInputs();
            return answers.size();
        }
        return 0;
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // states 0 and 2 do not allow submitting
                if (state == 0
                        || state == 2) {
                    return;
                }
                answers = adapter4.getInputs();
                // Needs at least one answer and exactly one per question. For example, 5 questions
                // with 4 answers shows the "finish all questions" toast instead of sending.
                if (answers.size() > 0 && answers.size() == questionCount) {
                    JSONArray array = new JSONArray();
                    try {
                        // Each entry becomes {"question": key, "answer": value} and is appended at
                        // index array.length(). The order follows the map's key iteration.
                        for (String key : answers.keySet()) {
                            JSONObject obj = new JSONObject();
                            obj.put("question", key);
                            obj.put("answer", answers.get(key));
                            array.put(array.length(), obj);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("token", UserManager.getToken());
                    params.put("id", tagId);
                    params.put("content", array.toString());
                    ApplyResponseCallback callback = new ApplyResponseCallback(this);
                    RequestHelper.requestJson(activity, "https://service.example/thin/api/v1/debate/create_apply.json", params, callback, false);
                } else {
                    ToastUtil.show(activity, "请先完成所有问题！");
                }
                break;
        }
    }

    @Override
    protected void onLeftClick(View v) {
        // If answers is still null because initViews2 has not run, a back press does nothing.
        if (answers != null) {
            answers = adapter4.getInputs();
            // If anything has been typed, the user is asked to confirm first. Any button cancels
            // the dialog, and only the positive button finishes the activity.
            if (answers.size() > 0) {
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    dialog.cancel();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        activity.finish();
                    }
                };
                DialogUtils.showConfirmDialog(activity, "提示", "是否放弃此次填写？", "是", "否", listener);
            } else {
                super.onLeftClick(v);
            }
        }
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int from) {
        // The adapter is created without a cursor, and the same instance is kept in adapter4 for
        // reading inputs.
        adapter4 = new CompetitionApplyAdapter(activity, null);
        return adapter4;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        rootView.setBackgroundResource(R.color.bg_setting);
        // Making answers non-null here turns on the logic in getAnswerCount and onLeftClick.
        answers = new HashMap<>();
        setLeftImage(R.drawable.icon_back);
        setTitle("个人信息填写");

        listView.setDivider(null);
        emptyView.setVisibility(View.GONE);
        submitButton = (TextView) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // The apply state is requested on each view creation, separately from the question list
        // request.
        loadApplyState();
    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createCursorLoader(int id, Bundle arg1) {
        // Selects only rows whose competition_id equals tagId, with every column and the default
        // sort order.
        return new CursorLoader(getActivity(), ThinContract.CompetitionApply.contentUri, null, "competition_id=? ",
                new String[]{tagId}, null);
    }

    @Override
    protected boolean handleResponse(JSONObject jsonObject) {
        try {
            ContentResolver cr = activity.getContentResolver();
            // data.question holds a JSON array stored as a string, so it is parsed a second time.
            // If "data" is missing, optJSONObject returns null, and the NullPointerException that
            // follows is caught below.
            String data = jsonObject.optJSONObject("data").optString("question");

            JSONArray arr = new JSONArray(data);
            questionCount = arr.length();
            if (questionCount > 0) {
                ContentValues[] cvs = new ContentValues[arr.length()];
                JSONObject obj = null;
                for (int i = 0; i < arr.length(); i++) {
                    obj = arr.getJSONObject(i);
                    ContentValues cv = new ContentValues();

                    // Each row is tagged with the current user id and the competition id. Its
                    // title and created_at come from the question object.
                    cv.put("competition_user_id", UserManager.getUserId());

                    cv.put("competition_id", tagId);
                    cv.put("created_at", obj.optString("created_at"));
                    cv.put("title", obj.optString("question"));
                    // Only the first row of page 1 gets first_page, which marks the start of the
                    // list.
                    if (i == 0 && pageNo == 1) {
                        cv.put("first_page", true);
                    }
                    cvs[i] = cv;
                }
                // Every path in this method returns false, whether or not rows were inserted.
                if (cr != null && cr.bulkInsert(ThinContract.CompetitionApply.contentUri, cvs) > 0) {
                    return false;
                }
            } else {
                // An empty question array switches to the empty state instead of inserting.
                onNoData();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    @Override
    protected void bindData(int position, Cursor cursor) {

    }

    @Override
    protected boolean needsRequest(boolean hasCache, boolean forceFresh, long insertTime) {
        // Always requests fresh data, whatever the cache state or insert time.
        return true;
    }

}
