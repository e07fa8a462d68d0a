package com.valrara.thin.fragment;

import android.os.Handler;
import android.os.Message;

import com.valrara.thin.action.FenvaTiaHttpManager;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.model.UserInfo;

/**
 * Message 1 binds the current user to the Fenvatia scale; arg1, when set, is the weight just saved.
 */
class SaveWeightHandler extends Handler {
    final MainFragment owner;

    SaveWeightHandler(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && owner.activity != null) {
            UserInfo user = UserManager.getCurrentUser();
            if (msg.arg1 > 0) {
                user.weight = msg.arg1;
            }
            FenvaTiaHttpManager.sendConnection(owner.activity, user);
        }
    }
}
