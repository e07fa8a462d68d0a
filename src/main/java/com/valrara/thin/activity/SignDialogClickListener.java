/*
 * Handles the signature dialog's buttons. The positive button checks that the sign view holds a
 * signature and then saves its bitmap. Any other button dismisses the dialog.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

import com.valrara.thin.util.ToastUtil;

class SignDialogClickListener implements DialogInterface.OnClickListener {
    	
    	final LoseWeightAgreementActivity activity;
    	
    	SignDialogClickListener(LoseWeightAgreementActivity activity) {
    		this.activity = activity;
    	}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // If there is no signature yet, a toast asks the user to sign and the dialog stays
                // open.
                if (!activity.signView.getSignState()) {
                    ToastUtil.show(activity, "您还未签名哦！");
                } else {
                    try {
                        // This branch does not dismiss the dialog; a failure to save is
                        // printed and shown to the user.
                        activity.saveSignBitmap(activity.signView.getSignBitmap());
                    } 
                    catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(activity, "签名保存失败，请重试！");
                    }
                }
            } else {
                // which is compared only against BUTTON_POSITIVE, so the negative and neutral
                // buttons both land here.
                dialog.dismiss();
            }
        }
    }
