/*
 * Takes the UserInfos serialized under "aicare-user" in each message's data bundle and passes it
 * to syncAicareInfo at index 0, on the handler's thread.
 */
package com.valrara.thin.bodyfat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class UserInfoHandler extends Handler {

    final BodyFatScaleManager manager;

    UserInfoHandler(BodyFatScaleManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        UserInfos userInfos = (UserInfos) bundle
                .getSerializable("aicare-user");
        manager.syncAicareInfo(0, userInfos);
    }

}
