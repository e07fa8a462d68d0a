/*
 * Presents a bottom sheet of share targets in a grid and sends a shared topic to the chosen
 * service through ShareSDK. Callers first pass the content to initShareParams, which stores a base
 * ShareParams and the topic id. A grid tap then calls share, which maps the position to a
 * per-service method; that method copies fields from the base into new params, builds the topic
 * page link from the id, and shares. The sharing paths first check that the target app's package
 * is installed and show a toast if it is not. When no image URL is given, a bundled logo is
 * written to a local file and shared by path instead.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valrara.thin.R;
import com.valrara.thin.adapter.ShareChannelAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.ShareModel;
import com.valrara.thin.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

    protected Context mContext;

    private GridView mGridView;

    /**
     * The topic id from initShareParams; it is appended to the page link in the sharing paths.
     */
    private String id;

    protected OnClickListener mOnClickListener;

    /**
     * An optional listener set on the platform before sharing; the generic path skips it when
     * null, and the per-service paths pass it as it is.
     */
    private PlatformActionListener platformActionListener;

	/**
	 * Base content from initShareParams. The share paths read its title, text and image URL, so it
	 * must be set before the first grid tap.
	 */
	private ShareParams shareParams;

	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public interface OnClickListener {
        public void onClick(DialogInterface dialogInterface, String id, String title, String content);
    }

    public ShareDialog(Context context, OnClickListener listener) {
        // Uses the bottom-entry dialog theme, and the dialog can be dismissed by the back key or
        // by a touch outside it.
        super(context, R.style.Theme_Dialog_From_Bottom);

        mContext = context;

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mOnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the views below can be found by id.
        setContentView(getLayoutResource());

        initLayoutParams();

        mGridView = (GridView) findViewById(R.id.share_gridview);

        mGridView.setAdapter(new ShareChannelAdapter(mContext, null, R.layout.share_item, false));
        // A transparent selector removes the default highlight on tapped items.
        mGridView.setSelector(new ColorDrawable(0));

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses after share returns, so the sheet closes whether sharing started or
                // only a toast was shown.
                share(position);
                dismiss();
            }
        });

    }

    /**
     * Subclasses may override this with another layout, which must still contain share_gridview
     * and btn_cancel.
     */
    protected int getLayoutResource() {
        return R.layout.share_layout;
    }

    private void initLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Full screen width and half the screen height, anchored at the bottom; for example, a
        // 1080x1920 display gives a 1080x960 sheet.
        attributes.width = displayMetrics.widthPixels;
        attributes.height = displayMetrics.heightPixels/2;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
    }

    /**
     * A null model leaves the earlier params and id untouched. A null or empty title becomes "",
     * while the text and image URL are stored as given.
     */
    public void initShareParams(ShareModel shareOption, String id) {
        if (shareOption == null)
            return;

        ShareParams shareParams = new ShareParams();
        shareParams.setShareType(Platform.SHARE_TEXT);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        String tittle = shareOption.getTitle();
        tittle = TextUtils.isEmpty(tittle) ? "" : tittle;
        
        shareParams.setTitle(tittle);
        shareParams.setText(shareOption.getText());
        shareParams.setUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
        shareParams.setImageUrl(shareOption.getImageUrl());
        this.shareParams = shareParams;
        this.id = id;

    }

    /**
     * Positions 1 to 4 go to dedicated methods. Position 0 and anything above 4 take the generic
     * path below, where getPlatform returns a name only for position 0, and only when its app is
     * installed.
     */
    final void share(int position) {

		if (position == 2) {
			
			qq();
		} else if (position == 1) {
			moment();
		} else if (position == 4) {
			report();
		}else if (position == 3) {
			weibo();
		} else {
			Platform platform=ShareSDK.getPlatform(mContext, getPlatform(position));
			// No platform object means the target cannot be used, so the dialog shows a toast,
			// closes and stops.
			if(platform==null){
				ToastUtil.showToast(mContext, "找不到对应的app");
				dismiss();
				return;
			}
			if (platformActionListener != null) {

				platform.setPlatformActionListener(platformActionListener);

			}
			// Shares the base params exactly as initShareParams built them, including their page
			// link.
			platform.share(shareParams);
		}

	}

    /**
     * Returns the ShareSDK platform name for a grid position, or null when its app is not installed.
     */
    private String getPlatform(int position){
    	// An empty string marks "no platform" and turns into null on return.
    	String platform="";
    	switch (position) {
		case 0:
			// Positions 0 and 1 require the same package and differ only in the platform name.
			if (packageExists(mContext, "com.tencent.mm")) {
				platform= "Wechat";
			}
			break;
		case 1:
			if (packageExists(mContext, "com.tencent.mm")) {
				platform="WechatMoments";
			}
			break;
		case 2:
			if (packageExists(mContext, "com.tencent.mobileqq")) {
				platform="QQ";
			}
			break;
		case 3:
			if (packageExists(mContext, "com.sina.weibo")) {
				platform="SinaWeibo";
			}
			break;

		default:
			break;
		}
    	// A missing app or an unlisted position, such as 4 or 7, gives null.
    	return TextUtils.isEmpty(platform)?null:platform;
    }
    private void report() {

        ToastUtil.showLong(mContext, "举报还在做呢\u00b7\u00b7\u00b7\u00b7");

    }

    private void qq() {

        if (packageExists(mContext, "com.tencent.mobileqq")) {
            ShareParams shareParams = new ShareParams();
            // Fresh params are built for each share, so the base set from initShareParams is never
            // changed here.
            shareParams.setTitle(this.shareParams.getTitle());
            shareParams.setTitleUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            shareParams.setText(this.shareParams.getText());
            // Without an image URL the bundled logo file is shared by path, so copyShareImage must
            // run first to make sure the file exists.
            if (TextUtils.isEmpty(this.shareParams.getImageUrl())) {
				copyShareImage();
				shareParams.setImagePath(PathConfig.shareImagePath);
			}else{
				shareParams.setImageUrl(this.shareParams.getImageUrl());
			}
            shareParams.setComment("我对此分享内容的评论");
            
            shareParams.setSite(this.shareParams.getTitle());
            shareParams.setSiteUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);

            Platform platform=ShareSDK.getPlatform(mContext, "QQ");

            platform.setPlatformActionListener(platformActionListener);

            platform.share(shareParams);
        } else {
            ToastUtil.showToast(mContext, "找不到对应的app");
        }

    }
    
    /**
     * Writes the bundled logo to the share image path when no image has been saved there yet.
     */
    private void copyShareImage(){
		// An existing file is reused, so the logo is written only while the file is absent.
		File file = new File(PathConfig.shareImagePath);
		if (!file.exists()) {
			FileOutputStream out=null;
			try {
				Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_logo_square);
				// Creates PathConfig.picDir, in case it does not exist yet, before the stream is
				// opened.
				new File(PathConfig.picDir).mkdirs();
				out = new FileOutputStream(file.getAbsolutePath());
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		        out.flush();
				
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written file is removed so that a later call writes it again instead of
				// sharing a broken image.
				file.delete();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if (out != null) {
					try {
						// A failure on close is ignored; the data was already flushed.
						out.close();
					} catch (IOException e) {
						
					}
				}
			}
		}
	}
    private void moment() {

        if (packageExists(mContext, "com.tencent.mm")) {
            ShareParams shareParams = new ShareParams();
            shareParams.setShareType(Platform.SHARE_TEXT);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            // An empty title falls back to the text, or to "" when both are empty.
            String title = this.shareParams.getTitle();
            if(TextUtils.isEmpty(title)){
            	title=TextUtils.isEmpty(this.shareParams.getText())?"":this.shareParams.getText();
            }
            // Titles longer than 33 characters keep their first 30 plus "...", so a 40-character
            // title becomes 33 characters, while one of exactly 33 stays whole.
            title=title.length()>33?(title.substring(0, 30)+"..."):title;
            shareParams.setTitle(title);
            shareParams.setText(this.shareParams.getText());
            shareParams.setUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            String imageUrl=this.shareParams.getImageUrl();
            if(TextUtils.isEmpty(imageUrl)){
            	copyShareImage();
            	shareParams.setImagePath(PathConfig.shareImagePath);
            }else{
            	shareParams.setImageUrl(imageUrl);
            }
            
            Platform platform=ShareSDK.getPlatform(mContext, "WechatMoments");
            platform.setPlatformActionListener(platformActionListener);
            platform.share(shareParams);
        } else {
            ToastUtil.showToast(mContext, "找不到对应的app");
        }

    }

    private void wechat() {

        if (packageExists(mContext, "com.tencent.mm")) {
            ShareParams shareParams = new ShareParams();
            shareParams.setTitle(this.shareParams.getTitle());
            shareParams.setTitleUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            shareParams.setText(this.shareParams.getText());
            shareParams.setImageUrl(this.shareParams.getImageUrl());
            shareParams.setComment("我对此分享内容的评论");
            shareParams.setSite(this.shareParams.getTitle());
            shareParams.setSiteUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            Platform platform=ShareSDK.getPlatform(mContext, "WechatMoments");

            platform.setPlatformActionListener(platformActionListener);

            platform.share(shareParams);
        } else {
            ToastUtil.showToast(mContext, "找不到对应的app");
        }

    }

    private void weibo() {

        if (packageExists(mContext, "com.sina.weibo")) {
            ShareParams shareParams = new ShareParams();
            shareParams.setTitle(this.shareParams.getTitle());
            shareParams.setTitleUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            // A fixed tag prefix goes before the text, and the topic link is appended after it.
            String text="#瘦啦# "+this.shareParams.getText();
            // Only the first 100 characters of prefix plus text are kept before the link, so 150
            // characters are cut to 100, while a 60-character result stays whole.
            if(text.length()>100){
            	shareParams.setText(text.substring(0, 100)+"http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            }else{
            	shareParams.setText(text+"http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            }
        	shareParams.setImageUrl(this.shareParams.getImageUrl());
            shareParams.setComment("我对此分享内容的评论");
            shareParams.setSite(this.shareParams.getTitle());
            shareParams.setSiteUrl("http://api.fitdemo.example/thin/api/v1/topic/page/" + id);
            Platform platform=ShareSDK.getPlatform(mContext, "SinaWeibo");

            platform.setPlatformActionListener(platformActionListener);

            platform.share(shareParams);
        } else {
            ToastUtil.showToast(mContext, "找不到对应的app");
        }

    }

    /**
     * True when the package manager knows the package, meaning the app is installed.
     */
    public static boolean packageExists(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for an absent package; any exception is
            // swallowed here and null is returned.
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return pi;
    }

}
