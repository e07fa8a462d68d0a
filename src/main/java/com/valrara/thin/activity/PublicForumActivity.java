/*
 * Composes a forum post, a check-in or a share post made of text and images, then sends it as JSON
 * to one of two endpoints. The list imagePaths keeps a placeholder entry as its last element,
 * which the grid shows as the add button; onActivityResult and onItemClick add or remove images in
 * front of it, and resizeGridToContent resets the grid height after each change. The publish
 * button runs checkInput, which either lets submitPost run at once or starts a chain of uploads
 * through uploadListener that calls submitPost once uploadedImages is filled. Leaving with unsaved
 * input opens a dialog that can write a draft row through the content resolver, which onCreate can
 * later restore from the launching Intent.
 */
package com.valrara.thin.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.BitmapUtils;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtil;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.FileUtil;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.NoticeSampleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicForumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private EditText contentEditText;
	private EditText titleEditText;
	private ImageGridAdapter imageAdapter;
	private GridView imageGridView;
	private ImageLoader imageLoader;
	/**
	 * Pixel size set in onCreate as twice the bigger head icon width; submitPost declares a local
	 * variable of the same name that hides this field.
	 */
	private int imageSize;
	private String topicId;
	private String groupId;
	private String postId;
	/**
	 * Read from the "mType" extra in onCreate.
	 */
	int postType = 0;
	private boolean isSignMode;
	boolean isShareMode;
	/**
	 * Static, so it is shared by every instance of this activity; a cancelled result clears it.
	 */
	private static String pendingImagePath;
	private RelativeLayout shareLayout;
	private int imageCount = 0;
	/**
	 * Invariant: the last element is always the placeholder string added in onCreate, so the real
	 * images are at indexes 0 to size-2.
	 */
	ArrayList<String> imagePaths;
	/**
	 * A TreeMap, so submitPost lists the image URLs in ascending key order, which is the order the
	 * uploads finished in.
	 */
	Map<Integer, String> uploadedImages;
	private String draftTime;
	String draftId;
	/**
	 * True when adding to an existing share; the title is then taken from the Intent and not
	 * required from the user.
	 */
	private boolean isContinue = false;
	String draftTitle;
	String draftContent;
	
	private TextView eventTagView;
	boolean isEventPost = false;
	/**
	 * Passed in by the launcher and handed back in the result Intent after a successful post.
	 */
	int level;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns before the switch, so data is never read when it may be
		// absent.
		if (resultCode == RESULT_CANCELED) {
			pendingImagePath = "";
			return;
		}
		
		switch (requestCode) {
			// Request code 2 matches the startActivityForResult call in onItemClick.
			case 2:
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("path");
					addImage(path);
				}
				// This result code carries a "select_result" list; only its first path is used.
				if (resultCode == 123321) {
					ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
					String path = pathList.get(0);
					if (!TextUtils.isEmpty(path)) {
						Bitmap bitmap = null;
						try {
							// The picked image is decoded at a reduced sample size and saved again
							// as a new jpg under the temp path, named by the current millis, so
							// the grid and the upload use the smaller copy.
							bitmap = BitmapUtils.loadSampledBitmap(path);
							if (bitmap != null && !bitmap.isRecycled()) {
								path = PathConfig.tempPath + System.currentTimeMillis() + ".jpg";
								CommonUtils.saveBitmap(path, bitmap);
								addImage(path);
							}
							else  {
								ToastUtil.showToast(this, "获取图片失败!");
							}
						} catch (Throwable e) {
							e.printStackTrace();
						} finally {
							// The bitmap is recycled in every case because the saved file is what
							// is kept.
							if (bitmap != null) bitmap.recycle();
						}
					}
				}
				break;
		}		
	}
	
	private void addImage(String path) {		
		// Inserting at size-1 keeps the placeholder last: [a, placeholder] becomes [a, b,
		// placeholder].
		imagePaths.add(imagePaths.size() - 1, path);
		imageAdapter.notifyDataSetChanged();
		// The grid height is set explicitly, so it must be measured again after each change.
		resizeGridToContent(imageGridView);		
	}
	
	private void showNoticeDialog() {
		Dialog dialog = new NoticeSampleDialog(this);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A new share starts in the title field; a continuation starts in the content
				// field because its title comes from the Intent.
				if (!isContinue) {
					showKeyBoard(titleEditText);
				} else {
					showKeyBoard(contentEditText);
				}
			}
		});
		dialog.show();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);
		imagePaths = new ArrayList<>();
		// The placeholder goes in first so that every later insert at size-1 lands in front of it.
		imagePaths.add("添加图片");
		postId = getIntent().getStringExtra("id");
		level = getIntent().getIntExtra("level", 0);
		isSignMode = getIntent().getBooleanExtra("isSign", false);
		isShareMode = getIntent().getBooleanExtra("isShare", false);
		isContinue = getIntent().getBooleanExtra("isContinue", false);
		draftTitle = getIntent().getStringExtra("mTitle");
		draftContent = getIntent().getStringExtra("mContent");
		draftTime = getIntent().getStringExtra("mTime");
		draftId = getIntent().getStringExtra("mDraftId");		
		String draftUrl = getIntent().getStringExtra("image_url");
		if (!TextUtils.isEmpty(draftUrl)) {
			// Draft image paths are stored joined by "::" (see saveDraft); a file that no longer
			// exists is skipped with a toast.
			for (String p : draftUrl.split("::")) {
				if (FileUtil.exists(p))
					imagePaths.add(imagePaths.size() - 1, p);
				else
					ToastUtil.show(this, "图片已经不存在，请重新选择");
			}			
		}		
		if (isSignMode) {
			setTitle("");
			setRightText("打卡");
		} else {
			setRightText("发布");
		}
		// Share mode runs after the sign-mode branch, so its title and button text win when both
		// flags are set.
		if (isShareMode) {
			setTitle("发分享");
			setRightText("发布");
			showNoticeDialog();
		}			
		imageGridView = (GridView) findViewById(R.id.gridView);
		contentEditText = (EditText) findViewById(R.id.et_content);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		// The share panel appears only for a new share, not for a continuation.
		if (isShareMode && !isContinue) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
		titleEditText = (EditText) findViewById(R.id.et_title);
		eventTagView = (TextView) findViewById(R.id.tv_event_tag);
		isEventPost = getIntent().getBooleanExtra("event", false);
		eventTagView.setVisibility(isEventPost ? View.VISIBLE : View.GONE);
		imageAdapter = new ImageGridAdapter();
		imageGridView.setAdapter(imageAdapter);
		imageGridView.setOnItemClickListener(this);
		imageLoader = new ImageLoader(this);
		imageLoader.setCache(((ThinApp) getApplicationContext()).getCache());
		imageLoader.setRounded(false);
		imageSize = getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width) * 2;
		topicId = getIntent().getStringExtra("mTopicID");
		groupId = getIntent().getStringExtra("groupID");
		postType = getIntent().getIntExtra("mType", 0);
		// Created only once, so it persists across submit attempts until checkInput clears it.
		if (uploadedImages == null)
			uploadedImages = new TreeMap<>();
		if (!TextUtils.isEmpty(draftTitle)) {
			titleEditText.setText(draftTitle);
			// Moves the cursor to the end of the restored title.
			Selection.setSelection(titleEditText.getText(), titleEditText
					.getText().length());
		}
		if (!TextUtils.isEmpty(draftContent)) {
			contentEditText.setText(draftContent);
		}
		// Share mode caps the title at 50 and the content at 500 characters; checkInput enforces
		// the minimum of 5.
		if (isShareMode) {
			titleEditText.setHint("请输入标题，5-50字");
			titleEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
			if (isContinue) {
				contentEditText.setHint("请输入你想继续添加的内容");
			} else {
				contentEditText.setHint("请输入正文，5-500字");
			}
			contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last cell is the "add image" button
		if (imagePaths.size() - 1 == position) {		
			startActivityForResult(new Intent(PublicForumActivity.this, MultiImageSelectorActivity.class).
					putExtra("is_public_form", true).putExtra("select_count_mode", 0), 2);
		} else {
			imagePaths.remove(position);
			imageAdapter.notifyDataSetChanged();
			resizeGridToContent(imageGridView);
		}
	}

	/**
	 * Builds one cell per path, drawing the placeholder as the add button and every other path as
	 * a thumbnail.
	 */
	private class ImageGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ImageGridAdapter() {
			inflater = LayoutInflater.from(PublicForumActivity.this);
		}

		@Override
		public int getCount() {
			// The count is capped, which hides the add cell once the limit is reached: outside
			// share mode, 6 images plus the placeholder give size 7, so getCount returns 6 and
			// only the 6 images show. Share mode allows 9.
			if (isShareMode) {
				return (imagePaths.size() >= 10 ? 9 : imagePaths.size());
			} else {
				return (imagePaths.size() >= 7 ? 6 : imagePaths.size());
			}
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored; resizeGridToContent
			// also calls this with a null view.
			View view = inflater.inflate(R.layout.public_forum_grid_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			ImageView deleteView = (ImageView) view
					.findViewById(R.id.iv_delete);
			// The placeholder cell shows the add icon and hides the delete badge.
			if (imagePaths.size() - 1 == position) {
				deleteView.setVisibility(View.GONE);
				if (imageLoader != null) {
					imageView.setImageResource(R.drawable.icon_add_image);
				}
			} else {
				deleteView.setVisibility(View.VISIBLE);
				if (imageLoader != null) {
					String path = imagePaths.get(position);
					// An empty path, or the literal string "null", leaves the cell blank.
					if (TextUtils.isEmpty(path) || path.equals("null"))
						return view;
					imageLoader.display(path, imageView, path);
				}
			}
			return view;
		}
	}

	@Override
	public String getTitleText() {
		// The flags are read straight from the Intent, so the title does not depend on whether
		// onCreate has assigned the fields yet; share takes precedence over sign.
		isSignMode = getIntent().getBooleanExtra("isSign", false);
		isShareMode = getIntent().getBooleanExtra("isShare", false);
		return isShareMode ? "发分享" : isSignMode ? "" : "发帖";
	}

	@Override
	public int getLayoutId() {
		return R.layout.public_forum_layout;
	}

	/**
	 * Returns true when submitPost may run now, and false when input is rejected or an upload has
	 * started that will call submitPost later.
	 */
	public boolean checkInput() {
		String content = contentEditText.getText().toString().trim();
		String title = titleEditText.getText().toString().trim();

		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(this, "请写点内容吧");
			return false;
		}
		// A title is required only for a new share.
		if (isShareMode && !isContinue && TextUtils.isEmpty(title)) {
			ToastUtil.show(this, "请输入标题");
			return false;
		}
		if (isShareMode) {
			if (title.length() < 5 && !isContinue) {
				ToastUtil.show(this, "标题至少五个字");
				return false;
			}

			if (content.length() < 5) {
				ToastUtil.show(this, "内容至少五个字");
				return false;
			}
		}

		// Local images still need uploading; submission continues after the upload
		if (imagePaths != null && imagePaths.size() - 1 > 0) {
			// Clearing first makes a retry start the upload chain from scratch.
			uploadedImages.clear();
			for (String p : imagePaths) {
				// The first path that is neither an http URL nor the placeholder starts the upload
				// chain, and the method returns false so onRightClick does not submit yet.
				if (!p.startsWith("http") && !TextUtils.equals("添加图片", p)) {
					RequestHelper.uploadImage(this, "2", p, uploadListener);
					return false;
				}
			}
		} else
			return true;
		return true;
	}

	public void submitPost() {
		String content = contentEditText.getText().toString().trim();
		JSONObject jsonText = new JSONObject();
		try {
			// Event posts get a fixed hashtag prefixed to the text.
			if (isEventPost)
				jsonText.put("text","#示例万人减肥PK大赛#" + content);
			else 
				jsonText.put("text",content);
		} catch (Exception e) {
			// If the JSON cannot be built, nothing is sent and no message is shown.
			return;
		}

		int imageSize = uploadedImages == null ? 0 : uploadedImages.size();
		if (imageSize != 0) {
			JSONArray jsonImages = new JSONArray();
			// Produces entries of the form {"url": ...} in TreeMap key order.
			for (Entry<Integer, String> entry : uploadedImages.entrySet()) {
				try {
					JSONObject json = new JSONObject();
					String url = entry.getValue();
					json.put("url", url);
					jsonImages.put(json);
				} catch (JSONException e) {
				}
			}
			if (jsonImages.length() > 0) {
				try {
					jsonText.put("images", jsonImages);
				} catch (JSONException e) {
				}
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		// A check-in goes to the signin endpoint with the group id and an empty title; every other
		// post goes to the topic endpoint.
		if (isSignMode) {
			params.put("token", UserManager.getToken());
			params.put("group_id", this.groupId);
			params.put("title", "");
			params.put("content", jsonText.toString());
			RequestHelper.requestJson(this, "https://api.example/api/v1/signin/signin.json", params,
					signinListener, false);
		} else {
			params.put("token", UserManager.getToken());
			if (!TextUtils.isEmpty(this.topicId))
				params.put("id", this.topicId);

			if (isShareMode) {
				// A continuation sends the title and master_id it was launched with instead of the
				// edit field's text.
				if (isContinue) {
					String masterId = getIntent().getStringExtra("master_id");
					String title = getIntent().getStringExtra("mTitle");
					params.put("title", title);
					params.put("master_id", masterId);
				} else {
					params.put("title", titleEditText.getText().toString().trim());
				}
			} else {
				params.put("title", "");
			}
			// The channel is "3" for a share and "1" otherwise.
			params.put("channel", (isShareMode ? "3" : "1"));
			params.put("content", jsonText.toString());
			RequestHelper.requestJson(this, "https://api.example/api/v1/topic/create_topic.json", params,
					new PublicForumSubmitListener(this), false);
		}
	}

	private UploadCallback uploadListener = new UploadCallback() {
		public void onStart() {
			DialogUtil.showLoading(PublicForumActivity.this, false);
		}

		public void onLoading(long total, long current) {
			// For example, 512 of 2048 bytes gives 512*100/2048 = 25%.
			DialogUtil.setLoadingContent("已上传"
					+ ((int) (current * 100 / total)) + "%");
		}

		public void onFinish() {
		}

		@Override
		public void onSuccess(String url, String fileName) {
			imageCount = imagePaths.size();
			// The key starts at the number of real images and grows by one for each success: with
			// 3 images (size 4), the keys are 3, 4 and 5, which keeps the TreeMap order equal to
			// the upload order.
			uploadedImages.put(imagePaths.size() - 1 + uploadedImages.size(),
					url);
			// When the count of uploaded URLs equals the count of real images (size minus the
			// placeholder), the chain ends and the post is sent; otherwise the image at index
			// uploadedImages.size() is uploaded next.
			if (uploadedImages.size() == imageCount - 1) {
				DialogUtil.dissmiss();
				submitPost();
			} else {
				RequestHelper.uploadImage(PublicForumActivity.this, "2",
						imagePaths.get(uploadedImages.size()), uploadListener);
			}
		}

		@Override
		public void onFail(String error, String localPath) {
			// A failure stops the chain; the entries already uploaded stay in the map until the
			// next checkInput clears them.
			DialogUtil.dissmiss();
			ToastUtil.show(PublicForumActivity.this, "上传图片失败");
		}
	};

	JsonCallback signinListener = new JsonCallback() {
		@Override
		public void onResponse(JSONObject result, Map<String, String> params) {
			// A check-in reports success and closes with RESULT_OK.
			ToastUtil.show(PublicForumActivity.this, "打卡成功");
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}

		@Override
		public void onFail(String error) {
			ToastUtil.show(PublicForumActivity.this, "打卡失败");
		}
	};

	JsonCallback createTopicListener = new JsonCallback() {
		@Override
		public void onResponse(JSONObject result, Map<String, String> params) {
			try {
				ToastUtil.showToast(PublicForumActivity.this,"发布成功");
				Intent data = new Intent();
				// Returns the level received at launch to the caller.
				data.putExtra("level", level);
				setResult(RESULT_OK, data);				
				finish();
			} catch (Exception e) {
			}
		}

		@Override
		public void onFail(String error) {
			ToastUtil.showToast(PublicForumActivity.this, "发布失败");
		}
	};

	JsonCallback draftListener = new JsonCallback() {
		@Override
		public void onResponse(JSONObject result, Map<String, String> params) {
			// Closes with RESULT_OK; a failure leaves the screen open with no message.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFail(String error) {
		}
	};

	@Override
	public void onBackPressed() {
		if (isShareMode) {
			// Both fields are copied into draftTitle and draftContent before the dialog opens,
			// because its callback passes them to saveDraft.
			draftContent = contentEditText.getText().toString().trim();
			draftTitle = titleEditText.getText().toString().trim();
			if (isContinue) {
				// Nothing to save means: empty content, only the placeholder in the list, and no
				// uploaded URLs; a continuation ignores the title here.
				if (TextUtils.isEmpty(draftContent)
						&& imagePaths.size() <= 1
						&& uploadedImages.size() <= 0)
					super.onBackPressed();
				else
					DialogUtils.showConfirmDialog(this, "提示", "您填写的内容还未保存，是否保存",
							"保存", "不保存", new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case Dialog.BUTTON_POSITIVE:
										saveDraft(draftTitle, draftContent);
										break;
									case Dialog.BUTTON_NEGATIVE:
										finish();
										break;
									}
								}
							});
			} else {
				if (TextUtils.isEmpty(draftContent) && TextUtils.isEmpty(draftTitle)
						&& imagePaths.size() <= 1
						&& uploadedImages.size() <= 0) {
					super.onBackPressed();
				} else {
					DialogUtils.showConfirmDialog(this, "提示", "您填写的内容还未保存，是否保存", "保存",
							"不保存", new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case Dialog.BUTTON_POSITIVE:
										saveDraft(draftTitle, draftContent);
										break;
									case Dialog.BUTTON_NEGATIVE:
										finish();
										break;
									}
								}
							});
				}
			}

		} else {
			// Outside share mode only the content is refreshed; draftTitle keeps its value from
			// the launching Intent, so saveDraft stops with a toast when that value is empty.
			draftContent = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(draftContent) && imagePaths.size() <= 1
					&& uploadedImages.size() <= 0) {
				super.onBackPressed();
			} else {
				DialogUtils.showConfirmDialog(this, "提示", "退出此次编辑？", "取消",
						"退出", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case Dialog.BUTTON_POSITIVE:
									saveDraft(draftTitle, draftContent);
									break;
								case Dialog.BUTTON_NEGATIVE:
									finish();
									break;
								}
							}
						});
			}
		}
	}

	/**
	 * Writes one draft row and finishes; it returns early, keeping the screen open, when the title
	 * or body is empty.
	 */
	final void saveDraft(String title, String body) {
		ContentValues[] values = new ContentValues[1];
		ContentResolver cr = getContentResolver();
		ContentValues value = new ContentValues(10);
		// An existing draft id is reused and flagged with first_page; otherwise the current millis
		// become the new id.
		if (!TextUtils.isEmpty(draftId))
			value.put("first_page", true);
		value.put("draft_id",
				TextUtils.isEmpty(draftId) ? String.valueOf(System
						.currentTimeMillis()) : draftId);
		if (TextUtils.isEmpty(title)) {
			ToastUtil.show(this, "请填写标题");
			return;
		}

		value.put("title", title);
		if (TextUtils.isEmpty(body)) {
			ToastUtil.show(this, "请填写内容");
			return;
		}

		value.put("content", body);
		String images = "";
		// The paths are joined with "::" and the placeholder token is then removed: [a, b,
		// placeholder] gives "a::b::添加图片::", which becomes "a::b::". The split in onCreate drops
		// the trailing empty piece.
		for (String p : imagePaths.toArray(new String[0])) {
			images = images + p + "::";
		}
		value.put("url", images.replace("添加图片::", ""));
		value.put("user_id",
				UserManager.getUserId());	
		
		// A continuation keeps its master_id so the draft can be resumed against the same share.
		if (isContinue) {		
			value.put("master_id", getIntent().getStringExtra("master_id"));
		}
		value.put("type", "1");
		value.put("created_at", System.currentTimeMillis());			
		
		values[0] = value;
		// Inserts a single row through the draft content URI, then closes the screen.
		cr.bulkInsert(ThinContract.Draft.contentUri, values);
		finish();		
	}

	@Override
	protected void onLeftClick(View v) {
		// The toolbar back button applies the same save-or-leave rules as onBackPressed.
		if (isShareMode) {
			draftContent = contentEditText.getText().toString().trim();
			draftTitle = titleEditText.getText().toString().trim();
			if (isContinue) {
				if (TextUtils.isEmpty(draftContent)
						&& imagePaths.size() <= 1
						&& uploadedImages.size() <= 0)
					super.onLeftClick(v);
				else
					DialogUtils.showConfirmDialog(this, "提示", "您填写的内容还未保存，是否保存",
							"保存", "不保存", new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case Dialog.BUTTON_POSITIVE:
										saveDraft(draftTitle, draftContent);
										break;
									case Dialog.BUTTON_NEGATIVE:
										finish();
										break;
									}
								}
							});
			} else {
				if (TextUtils.isEmpty(draftContent) && TextUtils.isEmpty(draftTitle)
						&& imagePaths.size() <= 1
						&& uploadedImages.size() <= 0) {
					super.onLeftClick(v);
				} else {
					DialogUtils.showConfirmDialog(this, "提示", "您填写的内容还未保存，是否保存", "保存",
							"不保存", new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case Dialog.BUTTON_POSITIVE:
										saveDraft(draftTitle, draftContent);
										break;
									case Dialog.BUTTON_NEGATIVE:
										finish();
										break;
									}
								}
							});
				}
			}

		} else {
			draftContent = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(draftContent) && imagePaths.size() <= 1
					&& uploadedImages.size() <= 0) {
				super.onLeftClick(v);
			} else {
				DialogUtils.showConfirmDialog(this, "提示", "退出此次编辑？", "取消",
						"退出", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case Dialog.BUTTON_POSITIVE:
									saveDraft(draftTitle, draftContent);
									break;
								case Dialog.BUTTON_NEGATIVE:
									finish();
									break;
								}
							}
						});
			}
		}
	}

	@Override
	protected void onRightClick(View v) {
		imageCount = imagePaths.size();
		// Requires at least one image: a list holding only the placeholder (size 1) with no
		// uploaded URLs gives 1, which shows the toast.
		if (imageCount + uploadedImages.size() <= 1)
			ToastUtil.show(this, "至少要上传一张图！");
		else {
			if (checkInput()) {				
				submitPost();
			}
		}
	}

	/**
	 * The GridView is given an explicit height so that all of its cells show without scrolling
	 * inside the grid.
	 */
	public void resizeGridToContent(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		// Each cell is measured with unspecified size and the heights are summed one cell per row,
		// so 3 cells of 100px give 300px.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			height = height + item.getMeasuredHeight();
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gridView
				.getLayoutParams();
		// Side margins are 15dp converted to pixels; top and bottom are 10 raw pixels.
		params.setMargins(CommonUtils.dpToPx(15.0F, getResources()), 10,
				CommonUtils.dpToPx(15.0F, getResources()), 10);
		params.height = height;
		gridView.setLayoutParams(params);
	}

}
