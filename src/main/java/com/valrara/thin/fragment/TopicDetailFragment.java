/*
 * Shows a topic's header image and title together with its paged replies, and an input bar for
 * posting new ones. The arguments from attachArguments give the title, image URL, topic id and
 * loader id. requestData asks the server for a page of 20 replies, handleResponse writes them to
 * the content provider, and a CursorLoader filtered on the topic id feeds ReplyListAdapter.
 * Posting goes through the child InputFragment, whose commit callbacks send the text wrapped as
 * JSON and pass the answer to replyCallback.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.adapter.ReplyListAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*<br>----------------------------------------------------------<br>
*<br>查看文案回帖
*<br>----------------------------------------------------------<br>
*/
public class TopicDetailFragment extends BaseListFragment implements InputFragment.OnCommitListener {
    /**
     * Child input bar added in initViews2; both commit methods clear it before checking the text.
     */
    protected InputFragment inputFragment;
    //文案图片
    private String imageUrl;
    protected ImageLoader imageLoader;
    private ImageView iv_image;
    private ImageView iv_back;
    private TextView tv_title;
    private String title;
    
    /**
     * Uses loader id 47 and the argument-detail layout; argumentId is stored under the tagId key.
     */
    public static BaseListFragment newInstance(String argumentId, String url,String title) {
        BaseListFragment fragment = new TopicDetailFragment();
        attachArguments(title, url,47, argumentId, R.layout.fragment_argument_detail_layout, fragment);
        return fragment;
    }
    
    /**
     * A null fragment is returned as is, with no arguments set. initViews2 reads title and
     * image_url back out of this bundle.
     */
    public static BaseListFragment attachArguments(String title, String url,int loaderId, String itemId, int layoutResId, BaseListFragment fragment) {
        if (fragment != null) {
            Bundle args = new Bundle(5);
            args.putString("title", title);
            args.putString("image_url", url);
            args.putString("tagId", itemId);
            args.putInt("loaderId", loaderId);
            args.putInt("layoutResId", layoutResId);
            fragment.setArguments(args);
        }
        return fragment;
    }

	@Override
	protected void requestData(){
		Map<String, String> data = new HashMap<String, String>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            data.put("token", UserManager.getToken());
        }
        data.put("id", tagId);
        data.put("page", String.valueOf(pageNo));
        data.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "https://api.example/api/v1/topic/query_topic.json", data, requestCallback, false);
	}
	
	@Override
	protected void onNoData() {
		showEmptyView("没有内容");
	}
	
	@Override
    protected boolean needsRequest(boolean isStart, boolean isUpdate, long lastUpdateTime) {
        return true;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
    	// Reads title and image_url from the arguments, so the fragment must be created through
    	// newInstance or attachArguments.
    	rootView.findViewById(R.id.tool).setVisibility(View.GONE);
    	this.imageUrl = this.getArguments().getString("image_url");
    	this.title = this.getArguments().getString("title");
        rootView.setBackgroundResource(R.color.white);
        listView.setDivider(null);
        emptyView.setVisibility(View.GONE);
        iv_image=(ImageView) rootView.findViewById(R.id.iv_image);
        iv_back=(ImageView) rootView.findViewById(R.id.iv_back);
        tv_title=(TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 getActivity().finish();
			}
		});
        imageLoader=new ImageLoader(activity);
		// 图片缓存
		BitmapCache cache = ((ThinApp) activity.getApplicationContext()).getCache();
        imageLoader.setImageCache(cache);
		imageLoader.setImageFadeIn(false);
		
		// A URL equal to the text "null" is skipped, as is an empty one. The file is saved under
		// picDir with a name taken from the URL and requested at screen width by
		// argument_image_height.
		if(!TextUtils.isEmpty(imageUrl)&&!imageUrl.equals("null")){
			String filePath =  PathConfig.picDir + CommonUtils.getFileName(imageUrl);
			int width = PathConfig.screenWidth;
			int height = getResources().getDimensionPixelOffset(R.dimen.argument_image_height);
			imageLoader.loadImage(imageUrl,iv_image,width,height,filePath,0);
		}
        // commit() is scheduled rather than run at once, but the listener is set on the instance
        // directly and does not wait for the transaction.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        inputFragment = InputFragment.newInstance(false,5);
        ft.add(R.id.input_container, inputFragment);
        ft.show(inputFragment);
        ft.commit();
        inputFragment.setOnCommitListener(this);
    }
    
    @Override
    protected void onOtherClick(View v) {
    	
    }
    
    @Override
	protected void onRightClick(View v) {
    	ToastUtil.showText(activity, "点击分享");
	}

	/**
	 * Each row gets the topic id and reply fields, and, when an entry in users has the same id,
	 * that user's nickname, head image and sex. A reply's content is itself a JSON string, and
	 * only its text field is stored. Returns true only when bulkInsert reports rows written, and
	 * calls onNoData when rows is empty. A missing data, replies or rows object, or content that
	 * is not JSON, ends in the catch block and returns false.
	 */
	@Override
    protected boolean handleResponse(JSONObject json) {
		try {
			ContentResolver resolver = activity.getContentResolver();
			
			JSONObject data = json.optJSONObject("data");
			JSONObject replies = data.optJSONObject("replies");
			JSONArray users = data.optJSONArray("users");
			JSONArray rows = replies.optJSONArray("rows");
			int num = rows.length();
			if(num>0){
				ContentValues[] values = new ContentValues[num];
				for(int i=0;i<num;i++){
					
					JSONObject object = rows.getJSONObject(i);
					ContentValues value = new ContentValues();
					value.put("argument_id", tagId);
					value.put("reply_id", object.optString("id"));
					String userId=object.optString("user_id");
					value.put("user_id", userId);
					String cont = object.optString("content");
					JSONObject object2 = new JSONObject(cont);
					value.put("content",object2.optString("text"));
					value.put("created_at",object.optString("created_at"));
					value.put("like_number",object.optString("like_num"));
					value.put("like_state",object.optString("liked"));
					// All users are scanned for every reply, so an author listed twice takes the
					// last match; with no match the name, icon and SEX fields are left out.
					int person = users.length();
					if(person>0){
						for(int j=0;j<person;j++){
							JSONObject object1 = users.getJSONObject(j);
							
							boolean compare=TextUtils.equals(object1.optString("id"), userId);
			    			if(compare){
			    				value.put("name",object1.optString("nickname"));
			    				value.put("icon", object1.optString("head_image"));
			    				value.put("SEX", object1.optString("sex"));
			    			}
						}
						
					}
					// Only the first row of page 1 carries first_page.
					if (i==0) {//如果是第一条
						if (pageNo == 1) {
							value.put("first_page", true);//增加数据库标识
						}

					}
					values[i]=value;
				}
				if(resolver!=null){
					int result = resolver.bulkInsert(ThinContract.BannerArgument.CONTENT_URI, values);

					if(result > 0){
						return true;
					}
				}
			}else{
				onNoData();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }
    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Returns every stored reply row for this topic id, in the provider's default order.
        return new CursorLoader(activity, ThinContract.BannerArgument.CONTENT_URI, null, "argument_id=?", new String[]{tagId}, null);
    }

    @Override
    protected CursorAdapter createAdapter(int layoutResId) {
    	return new ReplyListAdapter(activity, null);
    }

    @Override
    protected void bindData(int position, Cursor cursor) {

    }
    /**
     * Shared by both commit paths and given this fragment.
     */
    public JsonCallback replyCallback = new TopicReplyCallback(this);
    @Override
    public void onCommitReply(String content, String replyTarget, String targetId, String targetUserId) {
    	if(CommonUtils.isLoggedIn()){
	    	inputFragment.clearInput();
	    	if(!(TextUtils.isEmpty(content)) && !(content.equals("{}"))){
		    	String token = UserManager.getToken();
		    	Map<String, String> params = new HashMap<String, String>();
		        params.put("token", token);
		        params.put("topic_id", tagId);
		        try {
		        	JSONObject obj = new JSONObject();
		        	obj.put("text", content);
		        	params.put("content", obj.toString());
		        	params.put("content_str", content);
				} catch (Exception e) {
				}
		        PrefsHelper.putString(ThinApp.instance, "prefs_send_reply", "0");
		        RequestHelper.requestJson(activity, "https://api.example/api/v1/topic/reply_topic.json", params, replyCallback, true);
	    	}else{
	    		ToastUtil.showMessage(activity, "发送内容不能为空");
	    	}
    	} else {
    		// Without login, a confirm dialog appears. One button opens SplashActivity with login
    		// set, in a new task that clears the current one; the other button only dismisses the
    		// dialog.
    		DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != DialogInterface.BUTTON_POSITIVE) {
						Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
		    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent );
				        dialog.dismiss();
					} else {
				        dialog.dismiss();
					}
				}
			});
    	}
    }
    
    @Override
    public void onCommit(String content, String replyTarget, String targetId) {
    	
    	inputFragment.clearInput();
    	if(!(TextUtils.isEmpty(content)) && !(content.equals("{}"))){
	    	String token = UserManager.getToken();
	    	Map<String, String> params = new HashMap<String, String>();
	        params.put("token", token);
	        params.put("topic_id", tagId);
	        try {
	        	JSONObject obj = new JSONObject();
	        	obj.put("text", content);
	        	params.put("content", obj.toString());
	        	params.put("content_str", content);
			} catch (Exception e) {
			}
	        PrefsHelper.putString(ThinApp.instance, "prefs_send_reply", "0");
	        RequestHelper.requestJson(activity, "https://api.example/api/v1/topic/reply_topic.json", params, replyCallback, true);
    	}else{
    		ToastUtil.showMessage(activity, "发送内容不能为空");
    	}
    }
}
