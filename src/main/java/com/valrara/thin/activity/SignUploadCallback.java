/*
 * Finishes the signature upload. On failure it clears signature and shows the error. On success it
 * stores the returned URL, closes the dialog, enables the page's button through JavaScript, and
 * shows the signed image in place of the hint text.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

class SignUploadCallback implements UploadCallback {
    	
    	final LoseWeightAgreementActivity activity;
    	
    	SignUploadCallback(LoseWeightAgreementActivity activity) {
    		this.activity = activity;
    	}

		@Override
		public void onFail(String error, String path) {
			activity.signature = null;
			ToastUtil.showMessage(activity, "签名失败："+error);
		}

		@Override
		public void onSuccess(String url, String path) {
			activity.signature = url;
			activity.signDialog.dismiss();
			activity.webView.loadUrl("javascript:setBtnEnable()");
			
			if (!TextUtils.isEmpty(activity.signature)) {
                if (activity.imageLoader != null) {
                    String partPath =  CommonUtils.getFileName(activity.signature); 
                    String filePath = PathConfig.picDir;
                    filePath += partPath;
                    // The image is requested at twice signPictureHeight wide by signPictureHeight
                    // high. It is cached under PathConfig.picDir plus the URL's file name.
                    activity.imageLoader.loadImage(activity.signature, activity.signImage, 
                    		activity.signPictureHeight * 2, activity.signPictureHeight, filePath, 0);
                    activity.signImage.setVisibility(View.VISIBLE);
                }
            }
			// The hint is hidden even when no image loader exists, in which case signImage also
			// stays hidden.
			activity.signTextView.setVisibility(View.GONE);
		}    	
		
        
    }
