/*
 * Builds a questionnaire screen from questions fetched from the server. onCreate requests the
 * list, questionCallback copies each question into the LogQuestion content-provider table, and
 * loadQuestionPreferences turns those rows into editable preferences. Type 0 is the customer
 * archive; any other type, including a missing extra (1), is the follow-up log. The right-hand
 * button runs buildAnswerMap, which blocks submission while a required answer is empty. For type 1
 * it first checks the customer state; then submitWithUploads posts the answers together with
 * urlPaths. Customers and chat viewers get a disabled screen with only a confirm button.
 */
package com.valrara.thin.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.model.Customer;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.widget.MyEditTextPreference;
import com.valrara.thin.widget.MyListPreference;
import com.valrara.thin.widget.MyPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顾客档案 (type 0) 与随诊日志 (type 1): 问题逐条显示为 My*Preference, 回答存在 logKey 对应的
 * SharedPreferences 里, 照片先上传再连同回答一起提交.
 */
public class LogPreferenceActivity extends BasePreferenceActivity {

    /**
     * label 为 phone 的问题的 key, 这一项按手机号显示.
     */
    public static String customerPhone;

    /**
     * Selects the title, the request "type" parameter, the right-hand button text, whether the
     * register button appears and which save callback runs.
     */
    int type;
    String userId;
    String logId;
    String archiveId;
    /**
     * Built as userId_type_logId, with "new" in place of an empty logId. For example, user 42
     * opening a new log gets "42_1_new", so drafts for different customers, types and logs don't
     * overlap. A missing userId extra appears as the text null. The key is passed to every
     * preference as its store name.
     */
    String logKey;
    String prefsName;
    String logStatus;
    String createdAt;
    String uploadedImageUrl;
    /**
     * Hold the keys of the questions labelled birthday, sex, height and standard_weight, recorded
     * while the list is built. Each stays null if no question carries that label.
     */
    String birthdayKey;
    String sexKey;
    String heightKey;
    String standardWeightKey;
    int submitMode;
    /**
     * Set by buildAnswerMap. onRightClick refuses to submit while this is 0 or more.
     */
    int firstErrorIndex = -1;
    boolean isZhongtang = false;
    /**
     * Set by any answer change or photo pick and never reset in this class.
     */
    boolean hasChanges = false;
    PreferenceScreen preferenceScreen;
    ListView listView;
    TextView logTipText;
    Button confirmButton;
    private ProgressBar progressBar;
    /**
     * Local paths of picked photos that are still waiting to be uploaded.
     */
    List<String> imagePaths = new ArrayList<>();
    /**
     * Sent as the "images" JSON array when the answers are saved.
     */
    List<String> urlPaths = new ArrayList<>();
    /**
     * Maps question id to answer text. It is cleared and refilled on every buildAnswerMap call.
     */
    private final Map<String, String> answerMap = new HashMap<>();
    /**
     * Ids of questions whose required flag is 1. The set only grows within this instance, and
     * duplicate ids collapse.
     */
    private final Set<String> requiredKeys = new HashSet<>();
    /**
     * Receives message 0x01 after every answer change.
     */
    private final Handler refreshHandler = new RefreshHandler(this);

    /**
     * Updates the log status and creation time, and adopts the server's archive id only when the
     * intent supplied none. It then replaces the table contents and rebuilds the screen. A
     * response without data is ignored, and failures are silent.
     */
    private final JsonCallback questionCallback = new JsonCallback() {
        @Override
        public void onResponse(JSONObject response, Map<String, String> params) {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONObject log = data.optJSONObject("log");
            if (log != null) {
                logStatus = log.optString("status");
                createdAt = log.optString("created_at");
            }
            if (TextUtils.isEmpty(archiveId)) {
                archiveId = data.optString("archive_id");
            }
            JSONArray questions = data.optJSONArray("questions");
            // A missing questions array gives zero rows, so the table is emptied and the screen
            // ends up with no questions.
            int count = questions == null ? 0 : questions.length();
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                JSONObject question = questions.optJSONObject(i);
                values[i] = new ContentValues();
                values[i].put("question_id", question.optString("id"));
                values[i].put("question_title", question.optString("title"));
                values[i].put("question_type", question.optInt("type"));
                // Keeps the question's position in the server response, as text.
                values[i].put("question_seq", String.valueOf(i));
                values[i].put("question_answer_list", question.optString("answer_list"));
                values[i].put("question_default_answer", question.optString("answer"));
                values[i].put("label", question.optString("label"));
                values[i].put("tip_text", question.optString("tip"));
                // Tags each row with the screen type, 0 for the archive and 1 for the log.
                values[i].put("customer_log_history", type);
                if (question.optInt("required") == 1) {
                    requiredKeys.add(question.optString("id"));
                }
            }
            // Deleting before the bulk insert leaves only this response's questions in the table.
            // loadQuestionPreferences and buildAnswerMap both read the whole table without a
            // filter, so leftover rows would show up as extra questions.
            getContentResolver().delete(ThinContract.LogQuestion.contentUri, null, null);
            getContentResolver().bulkInsert(ThinContract.LogQuestion.contentUri, values);
            loadQuestionPreferences();
        }

        @Override
        public void onFail(String message) {
        }
    };

    @Override
    protected String getActivityTitle() {
        // With no type extra the default 1 applies, giving the log title.
        return getIntent().getIntExtra("type", 1) == 0 ? "顾客档案" : "随诊日志";
    }

    @Override
    protected int getPreferencesResId() {
        // No preference XML is used; the screen is built in code from the question table instead.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log_preference_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 1);
        userId = getIntent().getStringExtra("userId");
        logId = getIntent().getStringExtra("logId");
        // The archive id arrives in the extra named agreenmentId. questionCallback fills it in
        // later if it is empty here.
        archiveId = getIntent().getStringExtra("agreenmentId");
        logKey = userId + "_" + type + "_" + (TextUtils.isEmpty(logId) ? "new" : logId);
        prefsName = logKey;
        preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(preferenceScreen);
        listView = getListView();
        listView.setOnScrollListener(new ScrollFocusClearListener(this));
        logTipText = (TextView) findViewById(R.id.tv_log_tip);
        progressBar = (ProgressBar) findViewById(R.id.log_progress);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        if (getIntent().getBooleanExtra("isCustomer", false) || getIntent().getBooleanExtra("fromChat", false)) {
            // 顾客查看随诊日志, 只能确认
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new ConfirmLogClickListener(this));
            preferenceScreen.setEnabled(false);
        } else {
            // Staff get a right-hand action instead: save for the archive, submit for the log.
            setRightText(type == 0 ? "保存" : "提交");
            if (type == 0) {
                // 顾问可以直接为新客注册帐号
                View registerButton = findViewById(R.id.btn_register);
                registerButton.setVisibility(View.VISIBLE);
                registerButton.setOnClickListener(new RegisterValidateListener(this));
            }
        }
        // With the check extra, the screen opens read-only behind a dialog that asks whether to
        // edit or fill it in.
        if (getIntent().getBooleanExtra("check", false)) {
            preferenceScreen.setEnabled(false);
            DialogUtils.showConfirmDialog(this, "", type == 0 ? "是否编辑顾客档案？" : "是否填写本次随诊日志？", "确定", "取消", new LogDialogClickListener(this));
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("type", String.valueOf(type));
        params.put("customer_id", userId);
        // log_id is sent only for an existing log and is omitted for a new one.
        if (!TextUtils.isEmpty(logId)) {
            params.put("log_id", logId);
        }
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/diagnosis/list_log_question.json", params, questionCallback, true);
        // For the log, the customer state is also fetched at startup. This request passes false as
        // the last flag, unlike the other requests.
        if (type == 1) {
            RequestHelper.requestJson(this, "https://api.example/thin/api/v1/diagnosis/query_customer_state.json", customerParams(), new LogPreferenceResponseHandler(this), false);
        }
    }

    /**
     * Token and customer id are shared by the state query and the save. Callers add their own keys
     * to the returned map.
     */
    private Map<String, String> customerParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("customer_id", userId);
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes progress whenever the screen returns, for example after the photo picker.
        updateProgressBar();
    }

    @Override
    protected void onRightClick(View v) {
        // Validation runs first. A required question left empty opens a dialog instead of
        // submitting.
        buildAnswerMap();
        if (firstErrorIndex >= 0) {
            DialogUtils.showConfirmDialog(this, "", "还有必填的问题没有回答", "去填写", "取消", new LogPreferenceDialogListener(this, false));
            return;
        }
        if (type == 1) {
            // 先确认顾客档案已完善 (PreferenceResponseListener)
            RequestHelper.requestJson(this, "https://api.example/thin/api/v1/diagnosis/query_customer_state.json", customerParams(), new PreferenceResponseListener(this), true);
        } else {
            submitWithUploads();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // Only a MyPreference tagged "photo" (question type 2) opens the image picker, with
        // select_count_mode 1 and request code 101. Every other preference keeps the default
        // handling.
        if (preference instanceof MyPreference && TextUtils.equals(String.valueOf(((MyPreference) preference).getTag()), "photo")) {
            startActivityForResult(new Intent(this, MultiImageSelectorActivity.class).putExtra("select_count_mode", 1), 101);
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are appended rather than replacing earlier picks, so each pick queues more
        // uploads for submitWithUploads.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null) {
                imagePaths.addAll(paths);
                hasChanges = true;
            }
        }
    }

    /**
     * Switches the whole question screen between editable and read-only.
     */
    final void enableLog(boolean enable) {
        preferenceScreen.setEnabled(enable);
    }

    /**
     * 按 LogQuestion 表重建问题列表; 必填问题未答时记下第一个的位置.
     */
    final void loadQuestionPreferences() {
        // Clearing first keeps a second question response from adding duplicate entries.
        preferenceScreen.removeAll();
        Cursor cursor = getContentResolver().query(ThinContract.LogQuestion.contentUri, null, null, null, "_id");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("question_id"));
            String title = cursor.getString(cursor.getColumnIndex("question_title"));
            String answer = cursor.getString(cursor.getColumnIndex("question_default_answer"));
            String tip = cursor.getString(cursor.getColumnIndex("tip_text"));
            String label = cursor.getString(cursor.getColumnIndex("label"));
            boolean required = requiredKeys.contains(key);
            int questionType = cursor.getInt(cursor.getColumnIndex("question_type"));
            MyPreference preference;
            // Type 1 becomes a choice list whose entries come from question_answer_list. Every
            // other type becomes a text field, and type 2 is also tagged "photo" so a click opens
            // the picker.
            if (questionType == 1) {
                MyListPreference listPreference = new MyListPreference(this, key, logKey, answer, tip, required);
                listPreference.setEntries(cursor.getString(cursor.getColumnIndex("question_answer_list")));
                preference = listPreference;
            } else {
                preference = new MyEditTextPreference(this, key, logKey, answer, tip, required);
                if (questionType == 2) {
                    preference.setTag("photo");
                }
            }
            preference.setTitle(title);
            // Every answer change marks the screen as changed and posts 0x01 to refreshHandler.
            preference.setListener((changed, which, value) -> {
                hasChanges = true;
                refreshHandler.sendEmptyMessage(0x01);
            });
            // When two questions share a label, the later row wins. customerPhone is static, so it
            // holds the key from whichever instance loaded its questions last.
            if ("phone".equals(label)) {
                customerPhone = key;
            } else if ("birthday".equals(label)) {
                birthdayKey = key;
            } else if ("sex".equals(label)) {
                sexKey = key;
            } else if ("height".equals(label)) {
                heightKey = key;
            } else if ("standard_weight".equals(label)) {
                standardWeightKey = key;
            }
            preferenceScreen.addPreference(preference);
        }
        cursor.close();
        // Progress is recalculated once, after all rows have been added.
        updateProgressBar();
    }

    /**
     * 收集所有回答; firstErrorIndex 为第一个未回答的必填问题, 没有则为 -1.
     */
    final void buildAnswerMap() {
        answerMap.clear();
        firstErrorIndex = -1;
        Cursor cursor = getContentResolver().query(ThinContract.LogQuestion.contentUri, new String[]{"question_id"}, null, null, "_id");
        if (cursor == null) {
            return;
        }
        // i counts rows in the same _id order that built the screen, so it matches a question's
        // on-screen position. Example: required questions at rows 0 and 3, row 0 answered and row
        // 3 empty, gives firstErrorIndex 3.
        for (int i = 0; cursor.moveToNext(); i++) {
            Preference preference = preferenceScreen.findPreference(cursor.getString(0));
            // A question with no matching preference, or with a null value, is stored as "". A
            // null value also counts as unanswered.
            String value = preference instanceof MyPreference ? ((MyPreference) preference).getValue() : "";
            answerMap.put(cursor.getString(0), value == null ? "" : value);
            if (firstErrorIndex < 0 && requiredKeys.contains(cursor.getString(0)) && TextUtils.isEmpty(value)) {
                firstErrorIndex = i;
            }
        }
        cursor.close();
    }

    /**
     * Counts the preferences that have a non-empty value. For example, 8 questions with 5 answered
     * shows 5 of 8.
     */
    final void updateProgressBar() {
        int count = preferenceScreen == null ? 0 : preferenceScreen.getPreferenceCount();
        int answered = 0;
        for (int i = 0; i < count; i++) {
            Preference preference = preferenceScreen.getPreference(i);
            if (preference instanceof MyPreference && !TextUtils.isEmpty(((MyPreference) preference).getValue())) {
                answered++;
            }
        }
        // The maximum is at least 1, so an empty screen shows 0 of 1 rather than a zero maximum.
        progressBar.setMax(Math.max(count, 1));
        progressBar.setProgress(answered);
    }

    /**
     * 照片逐张上传 (LogUploadFailureCallback 每成功一张再调用这里), 全部上传后提交回答.
     */
    final void submitWithUploads() {
        // Starts just one upload and returns, so the answers are posted only once imagePaths is
        // empty.
        if (!imagePaths.isEmpty()) {
            RequestHelper.uploadImage(this, "2", imagePaths.get(0), new LogUploadFailureCallback(this));
            return;
        }
        // Answers are rebuilt right before posting so they reflect the current field values.
        buildAnswerMap();
        Map<String, String> params = customerParams();
        params.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(logId)) {
            params.put("log_id", logId);
        }
        if (!TextUtils.isEmpty(archiveId)) {
            params.put("archive_id", archiveId);
        }
        // answers is a JSON object of question id to answer text.
        params.put("answers", new JSONObject(answerMap).toString());
        params.put("images", new JSONArray(urlPaths).toString());
        // Saving an archive that has no archive id goes through NewCustomerSaveCallback. Every
        // other save uses LogPreferenceSaveCallback with true.
        JsonCallback callback = type == 0 && TextUtils.isEmpty(archiveId)
                ? new NewCustomerSaveCallback(this) : new LogPreferenceSaveCallback(this, true);
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/diagnosis/save_log.json", params, callback, true);
    }

    /**
     * Asks the user to complete the customer archive; the choice is handled by
     * StartLogClickListener.
     */
    final void showCompleteProfileDialog() {
        DialogUtils.showConfirmDialog(this, "", "顾客档案还未完善，是否现在填写？", "确定", "取消", new StartLogClickListener(this));
    }

    /**
     * 把日志发给顾客确认 (status 1).
     */
    final void setLogStatus(String logId, boolean finishOnSuccess) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("id", logId);
        params.put("status", "1");
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/diagnosis/set_log_status.json", params, new SendConfirmCallback(this, finishOnSuccess), true);
    }

    /**
     * Builds a private text message to customer.userId. Its extra JSON carries the log id as an
     * integer plus the master user's nickName and head.
     */
    final Message buildRongMessage(String text, Customer customer, String logId) {
        Message message = new Message();
        message.setTargetId(customer.userId);
        message.setConversationType(Conversation.ConversationType.PRIVATE);
        TextMessage content = TextMessage.obtain(text);
        try {
            JSONObject extra = new JSONObject();
            // A logId that isn't a number throws here, before setExtra. The error is printed, and
            // the message is returned without any extra.
            extra.put("log_id", Integer.parseInt(logId));
            extra.put("name", UserManager.getMasterUser().nickName);
            extra.put("head", UserManager.getMasterUser().head);
            content.setExtra(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        message.setContent(content);
        return message;
    }

    /**
     * Both callbacks are empty, so the send result is ignored.
     */
    final void sendMessage(Message message) {
        RongIMClient.getInstance().sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
            }
        }, null);
    }
}
