/*
 * Shows one image in a full-width, centered dialog that closes when the rl_btn view is clicked or
 * on a touch outside. The image comes either from a Drawable passed in, which is sized and shown
 * at once in onCreate, or from a URL that a background thread downloads to a file named after the
 * URL's last path segment. The download thread reports its stage to a Handler by message code, and
 * only the success code acts: it decodes the saved .jpg or .png file and resizes the window and
 * image view to the bitmap. Both paths add extra padding to images taller than 800 pixels.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.os.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WeightInfoDialog extends Dialog implements View.OnClickListener {

	/**
	 * Message codes sent from downloadFile to handler.
	 */
	private static final int DOWNLOAD_PREPARE = 0;// 准备下载
	private static final int DOWNLOAD_WORK = 1;// 下载中
	private static final int DOWNLOAD_OK = 2;// 成功下载
	private static final int DOWNLOAD_ERROR = 3;// 失败
	protected Context mContext;
	private ImageView mDetailButton;
	protected OnCheckDetailClickListener mOnCheckDetailClickListener;
	private ImageView mImageView;
	private ImageLoader sImageFetcher;
	private Drawable mDrawable;
	private String mUrl;

	/**
	 * A non-null drawable makes onCreate size and show it at once instead of downloading.
	 */
	public WeightInfoDialog(Context context, Drawable drawable, OnCheckDetailClickListener listener) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.mOnCheckDetailClickListener = listener;
		mDrawable = drawable;
	}

	/**
	 * mDrawable stays null here, so onCreate starts the download from this URL.
	 */
	public WeightInfoDialog(Context context, String url, OnCheckDetailClickListener listener) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		this.mOnCheckDetailClickListener = listener;
		mUrl = url;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the id check, so every view given this listener closes the
		// dialog.
		dismiss();
		int id = v.getId();
		switch (id) {
		case R.id.rl_btn:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initLayoutParams and the init methods, which look up
		// views inside it.
		setContentView(getLayoutResource());
		initLayoutParams();
		if (mDrawable != null) {
			initValues();
		}else {
			initValuesProcess();
		}
	}

	protected int getLayoutResource() {
		return R.layout.dialog_weight_info_detail_layout;
	}

	private void initValues() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mImageView = (ImageView) findViewById(R.id.iv_image);
		findViewById(R.id.rl_btn).setOnClickListener(this);
		sImageFetcher = new ImageLoader(mContext);
		sImageFetcher.setCache(((ThinApp) mContext.getApplicationContext()).getCache());
		sImageFetcher.setFadeIn(false);
		// For a drawable 400 pixels wide the view is 500 wide. Taller images get 150 extra pixels
		// of height instead of 50.
		if (mDrawable.getIntrinsicHeight() > 800) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDrawable.getIntrinsicWidth() + 100, mDrawable.getMinimumHeight() + 150);
			mImageView.setLayoutParams(params);
		}else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDrawable.getIntrinsicWidth() + 100, mDrawable.getMinimumHeight() + 50);
			mImageView.setLayoutParams(params);
		}
		mImageView.setImageDrawable(mDrawable);
		setCanceledOnTouchOutside(true);
	}

	private void initLayoutParams() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		wl.width = dm.widthPixels;
		if (mDrawable != null) {
			// A drawable 900 pixels tall gives a window 900 pixels plus 120dp high, and one 600
			// tall gives 600 pixels plus 100dp. With no drawable the window takes a third of the
			// screen height until a download resizes it.
			if(mDrawable.getIntrinsicHeight() > 800){
				wl.height = mDrawable.getIntrinsicHeight() + CommonUtils.dpToPx(120.0F, mContext.getResources());
			}else {
				wl.height = mDrawable.getIntrinsicHeight() + CommonUtils.dpToPx(100.0F, mContext.getResources());
			}
		}else {
			wl.height = dm.heightPixels / 3;
		}
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
	
	private void initValuesProcess() {
		findViewById(R.id.rl_btn).setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.iv_image);
		// A null or empty URL starts no thread, and the dialog stays empty.
		if (!TextUtils.isEmpty(mUrl)) {
			new Thread() {
				public void run() {
					downloadFile();

					super.run();
				};
			}.start();
		}
	}

	/**
	 * Written by the download thread and set back to zero by handler after a successful decode.
	 */
	int fileSize = 0;
	int downloadSize = 0;

	private void downloadFile() {
		String fileUrl = mUrl;
		URLConnection conn;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(fileUrl);
			conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();
			// An unknown (-1) or zero content length reports an error before any file is created.
			if (fileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}

			sendMessage(DOWNLOAD_PREPARE);
			fos = new FileOutputStream(getPath());
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				fos.write(buff, 0, len);
				downloadSize += len;
				// One progress message is sent per read, and each read is at most 1024 bytes.
				sendMessage(DOWNLOAD_WORK);
			}
			sendMessage(DOWNLOAD_OK);

			is.close();
			fos.close();
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(is);
			FileUtils.closeQuietly(fos);
		}
	}

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	private String getPath() throws IOException {
		String path = CommonUtils.ensureFolder(mContext, mUrl);
		// A URL ending in /img/w.png gives the folder path plus "w.png". A URL with no slash gives
		// the folder path plus the whole URL.
		path = path + mUrl.substring(mUrl.lastIndexOf("/") + 1);
		return path;
	}

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * dialog. handleMessage runs there, not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				break;
			case DOWNLOAD_WORK:
				break;
			case DOWNLOAD_OK:
				try {
					// The check is case-sensitive and runs on the derived path, so other
					// extensions are skipped without any change to the window.
					if (getPath().endsWith(".jpg") || getPath().endsWith(".png")) {
						FileInputStream fs = new FileInputStream(getPath());
						Bitmap bmp = BitmapFactory.decodeStream(fs);
						fs.close();
						if (bmp != null) {
							int h = bmp.getHeight();
							int w = bmp.getWidth();
							Window window = getWindow();
							WindowManager.LayoutParams wl = window.getAttributes();
							DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
							wl.width = dm.widthPixels;
						
							// For a bitmap 300 wide and 600 tall, the window becomes 600 pixels
							// plus 100dp and the view 400 by 650.
							if (h > 800) {
								wl.height = CommonUtils.dpToPx(140.0F, mContext.getResources()) + h;
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w + 100, h + 150);
								mImageView.setLayoutParams(params);
							} else {
								wl.height = CommonUtils.dpToPx(100.0F, mContext.getResources()) + h;
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w + 100, h + 50);
								mImageView.setLayoutParams(params);
							}
							wl.gravity = Gravity.CENTER;
							window.setAttributes(wl);
							mImageView.setImageBitmap(bmp);
						}
					}

					// The counters reset only when no exception is thrown.
					downloadSize = 0;
					fileSize = 0;
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			case DOWNLOAD_ERROR:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Callback that receives the dialog; the constructors store it in mOnCheckDetailClickListener.
	 */
	public static interface OnCheckDetailClickListener {
		public void onClick(DialogInterface dialog);
	}
}
