/*
 * Lists the current user's feedback and lets them send new feedback with an optional picture.
 * Pages are fetched from the server 20 at a time, stored by handleResponse in the Feedback
 * provider, and shown through a CursorLoader filtered on the user id. Sending goes through
 * onOtherClick: while localImagePath is set, the send button uploads that picture through
 * uploadCallback instead of posting. Otherwise it posts the text, plus uploadedImageUrl when set,
 * and FeedbackSubmitCallback2 then reloads the list and resets the composer.
 */
package com.valrara.thin.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ImageActivity;
import com.valrara.thin.activity.MultiImageSelectorActivity;
import com.valrara.thin.adapter.FeedbackAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseListFragment{

	/**
	 * Registers the fragment with the base class under id 3, tag "3" and the feedback layout.
	 */
	public static BaseListFragment newInstance() {
		String tag = String.valueOf(3);
		FeedbackFragment fragment = new FeedbackFragment();
		newInstance(3, tag, R.layout.fragment_feedback_layout, fragment);
		return fragment;
	}

	/**
	 * Panel for the picked picture; it is shown after a successful pick and hidden on delete or
	 * clearInput.
	 */
	RelativeLayout extraLayout;
	EditText inputBox;
	private ImageView addPicButton;
	private TextView sendButton;
	/**
	 * Path returned by the image selector; while it is non-empty, send uploads the picture instead
	 * of posting text.
	 */
	String localImagePath;
	private TextView deletePictureButton;
	/**
	 * When non-empty, this is added as "image" to the posted content; delete, clearInput and a
	 * successful submit set it back to null.
	 */
	String uploadedImageUrl;
	/**
	 * Built once with this fragment and reused for every picture upload.
	 */
	private UploadCallback uploadCallback = new FeedbackUploadCallback(this);


	/**
	 * Does nothing until both views exist. localImagePath is left as it is, which is why the
	 * submit callback nulls it separately.
	 */
	final void clearInput(){
		if(inputBox != null && extraLayout != null){
			inputBox.setText("");
			extraLayout.setVisibility(View.GONE);
			uploadedImageUrl = null;
		}
	}
	/**
	 * An empty path sends nothing. The decoded bitmap is saved to one fixed file, feedback.jpg
	 * under picDir, which each upload overwrites, and that copy is uploaded with type "2". If the
	 * file cannot be decoded, a toast asks the user to pick again.
	 */
	private void uploadFeedbackImage(String filepath) {
		if (!TextUtils.isEmpty(filepath)) {
			android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(filepath);
			if (bitmap != null) {
				String compressedPath = PathConfig.picDir + "feedback.jpg";
				CommonUtils.saveBitmap(compressedPath, bitmap);
				RequestHelper.uploadImage(activity,
						"2", compressedPath,
						uploadCallback);
			} else {
				ToastUtil.show(activity, "图片读取失败，请重新选择");
			}
		}
	}

	@Override
	protected void requestData() {
		// Asks for page pageNo with 20 rows, keyed by the user's token; the reply reaches
		// handleResponse through requestCallback.
		Map<String, String> query = new HashMap<String, String>();
		query.put("token", UserManager.getToken());
		query.put("page", String.valueOf(pageNo));
		query.put("size", String.valueOf(20));
		RequestHelper.requestJson(activity, "https://server.example/api/v1/feedback/list_feedback.json",
                query, requestCallback, false);
	}

	@Override
	protected void onNoData() {
		showEmptyView("");
	}

	@Override
	protected CursorAdapter createAdapter(int size) {
		// The adapter starts with no cursor and the size argument is ignored; rows come from the
		// loader created in createCursorLoader.
		return new FeedbackAdapter(activity, null);
	}

	@Override
	protected void onOtherClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic:
			// Opens the picker with request code 123; onActivityResult keys only on resultCode, so
			// any OK result carrying select_result sets the picture.
			startActivityForResult(new Intent(activity,MultiImageSelectorActivity.class).putExtra("select_count_mode", 0), 123);
			break;
		case R.id.view_picture:
			startActivity(new Intent(activity, ImageActivity.class).putExtra("isLocal", true).putExtra("local", localImagePath));
			break;
		case R.id.delete_picture: 
			// Clearing both fields and hiding the panel makes the next send post text only.
			uploadedImageUrl = null;
			localImagePath = null;
			extraLayout.setVisibility(View.GONE);
			break;
		case R.id.keyboard_send:
			// a picked picture is uploaded first
			if (!TextUtils.isEmpty(localImagePath)) {
				uploadFeedbackImage(localImagePath);
			} else {
				// The text is trimmed, so input made only of spaces counts as empty and sends no
				// request.
				String content = inputBox.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(activity, "内容为空，请写点什么吧");
					return;
				}
				Map<String, String> query = new HashMap<String, String>();
				query.put("token", UserManager.getToken());
				// The content parameter is a JSON string, e.g. {"text":"hi","image":"<url>"}; the
				// image key is left out when uploadedImageUrl is empty.
				JSONObject json = new JSONObject();
				try {
					json.put("text", content);
					if (!TextUtils.isEmpty(uploadedImageUrl)) {
						json.put("image", uploadedImageUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				query.put("content", json.toString());

				// Success and failure are handled by FeedbackSubmitCallback2, which reloads page
				// data and clears the composer.
				RequestHelper.requestJson(activity, "https://server.example/api/v1/feedback/create_feedback.json",
                        query, new FeedbackSubmitCallback2(this), true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		ContentResolver cr;
		try {
			cr = activity.getContentResolver();
			JSONObject json = response.optJSONObject("data");
			JSONArray array = json.optJSONArray("rows");
			int length = array.length();
			if (length > 0) {
				ContentValues[] values = new ContentValues[length];
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					ContentValues value = new ContentValues(8);
					value.put("msg_id", obj.optString("id"));
					value.put("user_id", obj.optString("user_id"));
					value.put("type", obj.optString("type"));
					String content = obj.optString("content");
					JSONObject contentObj = new JSONObject(content);
					value.put("feedback_content", contentObj.optString("text"));
					value.put("image",
							contentObj.optString("image"));
					value.put("reply_status",
							obj.optString("status"));
					value.put("reply_content",
							obj.optString("reply"));
					value.put("feedback_time",
							obj.optString("created_at"));
					// Only the first row of page 1 is flagged first_page.
					if (i == 0) {
						if (pageNo == 1) {
							value.put("first_page", true);
						}
					}
					values[i] = value;
				}
				if (cr != null) {
					cr.bulkInsert(ThinContract.Feedback.contentUri, values);
				}
			} else {
				onNoData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false for every response, including ones that failed to parse.
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled pick leaves the current
		// picture as it is.
		if(resultCode == 0){
			 return;
		}
		switch (resultCode) {
		case Activity.RESULT_OK:
			List<String> path = data.getStringArrayListExtra("select_result");
			// Only the first selected path is kept, and the panel is shown so the picture can be
			// viewed or deleted.
			localImagePath = path.get(0);
			extraLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View container) {
		// Sets this fragment as the click listener for add, send, view and delete, and removes the
		// list's dividers.
		container.setBackgroundResource(R.color.white);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		addPicButton = (ImageView) container.findViewById(R.id.add_pic);
		addPicButton.setOnClickListener(this);
		sendButton = (TextView) container.findViewById(R.id.keyboard_send);
		sendButton.setOnClickListener(this);
		inputBox = (EditText) container.findViewById(R.id.InputBox);
		extraLayout = (RelativeLayout) container.findViewById(R.id.rl_extra);
		deletePictureButton = (TextView) container.findViewById(R.id.delete_picture);
		container.findViewById(R.id.view_picture).setOnClickListener(this);
		deletePictureButton.setOnClickListener(this);
	}

	@Override
	protected void bindData(int position, Cursor cursor) {

	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		// Shows every stored feedback row whose user_id matches the current user, in the
		// provider's default order.
		return new CursorLoader(activity, ThinContract.Feedback.contentUri,
                null, "user_id=?",
                new String[]{UserManager.getUserId()}, null
        );
	}
}
