/*
 * Bottom-anchored dialog that lists share channels in a grid and sends prepared content through
 * ShareSDK. A caller fills shareParams with one of the initShareParams overloads, may set a
 * PlatformActionListener, then shows the dialog; onCreate builds the grid, and each tap runs
 * share, reports the position to the caller and dismisses. share maps the grid position to a
 * channel method, which checks that the channel's app is installed, copies fields from shareParams
 * into a fresh ShareParams suited to that channel, and shares. The onlyWechat flag changes the
 * grid, the dialog height and the position mapping.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valrara.thin.R;
import com.valrara.thin.adapter.ShareChannelAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.ShareModel;
import com.valrara.thin.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享dialog
 */
public class ShareDialogNew extends Dialog{

	private GridView mGridView;

	/**
	 * Base content from initShareParams; every channel method reads from it, so one overload must
	 * run with a non-null model before the grid is tapped.
	 */
	private Platform.ShareParams shareParams;
	private PlatformActionListener platformActionListener;
	private String id;
	/**
	 * Fixed in the constructor; read in onCreate for the adapter and window height, and in share
	 * to map the tapped position.
	 */
	private boolean onlyWechat = false;


	protected int getLayoutResource(){
		return R.layout.share_layout_new;
	}
	
	protected Context mContext;
	protected OnClickListener mOnClickListener;
	
	public ShareDialogNew(Context context,OnClickListener onClickListener) {
		super(context,R.style.Theme_Dialog_From_Bottom);
		
		this.mContext = context;
		// Taps outside the dialog and the back key both dismiss it.
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.mOnClickListener = onClickListener;
	}

	public ShareDialogNew(Context context,OnClickListener onClickListener,boolean onlywechat) {
		super(context,R.style.Theme_Dialog_From_Bottom);

		this.mContext = context;
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.mOnClickListener = onClickListener;
		this.onlyWechat = onlywechat;
	}

	//分享时需要的
	public void initShareParams(ShareModel shareModel,String topId){
		// A null model leaves any earlier shareParams and id in place.
		if (shareModel != null){
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_TEXT);
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			String title = shareModel.getTitle();
			shareParams.setTitle(TextUtils.isEmpty(title) ? "" : title);
			shareParams.setText(shareModel.getText());
			// The page link is a fixed prefix with topId appended.
			shareParams.setUrl("http://topic.example/api/v1/topic/page/" + topId);
			shareParams.setImageUrl(shareModel.getImageUrl());
			this.shareParams = shareParams;
			id = topId;
		}
	}

	public void initShareParams(ShareModel shareModel,String topId,String circleId){
		if (shareModel != null){
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_TEXT);
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			String title = shareModel.getTitle();
			shareParams.setTitle(TextUtils.isEmpty(title) ? "" : title);
			shareParams.setText(shareModel.getText());
			// With a non-empty circleId the link ends in circleId, a slash, then topId, e.g.
			// circle c1 and topic t9 give .../c1/t9; an empty or null circleId falls back to the
			// topId-only form.
			if(!TextUtils.isEmpty(circleId)) {
				shareParams.setUrl("http://topic.example/api/v1/topic/page/" + circleId +"/"+ topId);
			}else {
				shareParams.setUrl("http://topic.example/api/v1/topic/page/" + topId);
			}
			shareParams.setImageUrl(shareModel.getImageUrl());
			this.shareParams = shareParams;
			id = topId;
		}
	}
	public void initShareParams(ShareModel shareModel){
		if (shareModel != null){
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_TEXT);
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			String title = shareModel.getTitle();
			shareParams.setTitle(TextUtils.isEmpty(title) ? "" : title);
			shareParams.setText(shareModel.getText());
			// Uses the model's own URL instead of building one, and leaves id unchanged.
			shareParams.setUrl(shareModel.getUrl());
			shareParams.setImageUrl(shareModel.getImageUrl());
			this.shareParams = shareParams;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLayoutResource());
		initLayoutParams();

		this.mGridView = (GridView) this.findViewById(R.id.share_gridview);
		// The same onlyWechat flag reaches the adapter, whose item order has to match the position
		// mapping in share().
		ShareChannelAdapter adapter = new ShareChannelAdapter(mContext, null, R.layout.share_item,onlyWechat);
		this.mGridView.setAdapter(adapter);
		// A fully transparent selector removes the default highlight on tapped items.
		this.mGridView.setSelector(new ColorDrawable(0));
		Button cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					// Share first, then the caller's callback with the same position, then the
					// dialog closes; mOnClickListener is called unchecked, so both constructors
					// need a non-null one.
					share(position);
					mOnClickListener.onClick(position);
					dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initLayoutParams(){
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Full screen width; height is a quarter of the screen with onlyWechat and two fifths
		// otherwise, by integer division, e.g. 1920 px gives 480, or 384 * 2 = 768.
		params.width = dm.widthPixels;
		if(onlyWechat) {
			params.height = dm.heightPixels / 4;
		}
		else {
			params.height = (dm.heightPixels / 5) * 2;
		}
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}
	
	public interface OnClickListener{
		void onClick(int position);
	}
	
	/**
	 * Without onlyWechat: 0 weibo, 1 qq, 2 moment, 4 report, and any other position, such as 3,
	 * goes through getPlatform(position). With onlyWechat: 0 moment, 2 report, any other through
	 * getPlatform(3).
	 */
	private void share(int position) {
        //只显示微信
        if(onlyWechat) {
            Platform platform;
            if(position == 2) {
                report();
            }else if(position == 0) {
                moment();
            }else {
                // Always asks for the channel getPlatform names for 3, whatever the position, and
                // gives up with a toast when no platform comes back.
                platform = ShareSDK.getPlatform(mContext,getPlatform(3));
                if(platform == null) {
                    ToastUtil.showTip(mContext,"找不到对应的app");
                    dismiss();
                    return;
                }
                if(platformActionListener != null) {
                    platform.setPlatformActionListener(platformActionListener);
                }
                platform.share(shareParams);
            }
        }
        else {
            Platform platform;
            if (position == 1){
                qq();
            }else if(position == 2){
                moment();
            }else if(position == 4){
                report();
            }else if(position == 0){
                weibo();
            }else {
                platform = ShareSDK.getPlatform(mContext,getPlatform(position));

                if(platform == null) {
                    ToastUtil.showTip(mContext,"找不到对应的app");
                    dismiss();
                    return;
                }
                if(platformActionListener != null) {
                    platform.setPlatformActionListener(platformActionListener);
                }
                platform.share(shareParams);
            }
        }
	}

    /**
     * Gives the ShareSDK platform name for 0 to 3 only when the matching app is installed;
     * otherwise, and for any other position, it returns null instead of the empty string.
     */
    private String getPlatform(int pos){
        String s = "";
        switch (pos){
            case 0:
                if(packageExists(mContext,"com.sina.weibo")){
                    s = "SinaWeibo";
                }
                    break;
            case 1:
                if(packageExists(mContext,"com.tencent.mobileqq")){
                    s = "QQ";
                }
                    break;
            case 2:
                if(packageExists(mContext,"com.tencent.mm")){
                    s = "WechatMoments";
                }
                    break;
            case 3:
                if(packageExists(mContext,"com.tencent.mm")){
                    s =  "Wechat";
                }
                    break;
            default:
                break;
        }
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        return s;


    }

    /**
     * Writes the bundled square logo to PathConfig.shareImagePath as a fallback image for channels
     * that have no image URL; an existing file is reused unchanged.
     */
    private void copyShareImage(){
		File file = new File(PathConfig.shareImagePath);
		if (file.exists()){
			return;
		}
		FileOutputStream fos = null;
		try{
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon_logo_square);
			new File(PathConfig.picDir).mkdirs();

			fos = new FileOutputStream(file.getAbsolutePath());
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		}catch(Exception e){
			e.printStackTrace();
		}catch (OutOfMemoryError error){
			error.printStackTrace();
		}finally{
			if (fos != null){
				try{
					fos.close();
				}catch(IOException e){
				}
			}
		}
	}

	private void wechat(){
		
        if(packageExists(mContext, "com.tencent.mm")){
        	Platform.ShareParams wechat = new Platform.ShareParams();
    		wechat.setTitle(shareParams.getTitle());
    		wechat.setTitleUrl(shareParams.getUrl());
    		wechat.setText(shareParams.getText());
    		wechat.setImageUrl(shareParams.getImageUrl());
    		wechat.setComment("我对此分享内容的评论");
    		wechat.setSite(shareParams.getTitle());
    		wechat.setSiteUrl(shareParams.getUrl());
    		
							
    		Platform platform = ShareSDK.getPlatform (mContext, "WechatMoments");
    		platform.setPlatformActionListener(platformActionListener);
    		platform.share(wechat);
        }else{
        	ToastUtil.showTip(mContext,"找不到对应的app");
        }
	}

    public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	private void moment(){
		if(packageExists(mContext, "com.tencent.mm")){
			Platform.ShareParams wechatMoments = new Platform.ShareParams();
			wechatMoments.setShareType(Platform.SHARE_WEBPAGE);
			String title = shareParams.getTitle();
			// An empty title falls back to the text.
			if(TextUtils.isEmpty(title)){
				title = shareParams.getText();
			}
			// Titles over 33 characters are cut to 30 plus three dots, e.g. a 40-character title
			// becomes 33 characters; one of exactly 33 passes unchanged.
			wechatMoments.setTitle(title.length() > 33 ? title.substring(0, 30) + "..." : title);
			wechatMoments.setText(shareParams.getText());
			wechatMoments.setUrl(shareParams.getUrl());
			String imageUrl = shareParams.getImageUrl();
			// Without an image URL, the local logo copy is sent as a file path.
			if(TextUtils.isEmpty(imageUrl)){
				copyShareImage();
				wechatMoments.setImagePath(PathConfig.shareImagePath);
			}else{
				wechatMoments.setImageUrl(imageUrl);
			}
			Platform platform = ShareSDK.getPlatform (mContext, WechatMoments.NAME);
			platform.setPlatformActionListener(platformActionListener);
			platform.share(wechatMoments);
		}else{
			ToastUtil.showTip(mContext,"找不到对应的app");
		}
	}


	 private void weibo(){
		if(packageExists(mContext, "com.sina.weibo")){  
	        	Platform.ShareParams sina = new Platform.ShareParams();
	        	sina.setTitle(shareParams.getTitle());
	    		sina.setTitleUrl(shareParams.getUrl());
	    		String text = shareParams.getText();
	    		// The URL is appended to the text; text over 100 characters is cut first, so a
	    		// 150-character text becomes its first 100 characters followed by the URL.
	    		if(text.length() > 100){
	    			sina.setText(text.substring(0, 100) + shareParams.getUrl());
	    		}else{
	    			sina.setText(text + shareParams.getUrl());
	    		}
	    		sina.setImageUrl(shareParams.getImageUrl());
				sina.setComment("我对此分享内容的评论");
	    		sina.setSite(shareParams.getTitle());
	    		sina.setSiteUrl(shareParams.getUrl());
	    		
	    		Platform platform = ShareSDK.getPlatform (mContext, "SinaWeibo");
	    		platform.setPlatformActionListener(platformActionListener);
	    		platform.share(sina);
	        }else{
				ToastUtil.showTip(mContext,"找不到对应的app");
	        }
	 }
	 
	 private void qq(){
		 if(packageExists(mContext, "com.tencent.mobileqq")){  
			 Platform.ShareParams qq = new Platform.ShareParams();
			 qq.setTitle(shareParams.getTitle());
			 qq.setTitleUrl(shareParams.getUrl());
			 qq.setText(shareParams.getText());
			 
			 // Same image fallback as moment(): the logo copy when no image URL is set.
			 if(TextUtils.isEmpty(shareParams.getImageUrl())){
				 copyShareImage();
				 qq.setImagePath(PathConfig.shareImagePath);
			}else{
				qq.setImageUrl(shareParams.getImageUrl());
			}

			 
			 qq.setComment("我对此分享内容的评论");
			 qq.setSiteUrl(shareParams.getUrl());
	    		
	    		Platform platform = ShareSDK.getPlatform (mContext, "QQ");
				platform.setPlatformActionListener (platformActionListener);
	    		platform.share(qq);
	        }else{
				ToastUtil.showTip(mContext,"找不到对应的app");
			 }
	 }
	 
	 /**
	  * Only shows a confirmation toast; nothing is sent.
	  */
	 private void report(){
		 ToastUtil.showTip(mContext,"举报成功");
	 }
	 
	 public void setPlatformActionListener(PlatformActionListener platformActionListener){
		 this.platformActionListener = platformActionListener;
	 }

    /**
     * 判断程序某个应用是否安装
     */
    public static boolean packageExists(Context ctx, String pkg) {
        return getPackageInfo(ctx, pkg) != null;
    }

    public static PackageInfo getPackageInfo(final Context ctx, final String pkg) {
        try {
            // PackageManager throws NameNotFoundException for an app that is not installed; any
            // exception here becomes null, which packageExists reads as not installed.
            return ctx.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
