/*
 * Handles the outcome of connecting to the RongIM chat client by logging which of the three
 * results occurred under the LoginActivity tag, without changing any state.
 */
package com.valrara.thin.action;

import com.valrara.thin.util.Logger;

import io.rong.imlib.RongIMClient;

final class ChatConnectCallback extends RongIMClient.ConnectCallback {

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        Logger.log("LoginActivity", "--onError");
    }

    @Override
    public void onTokenIncorrect() {
        Logger.log("LoginActivity", "--onTokenIncorrect");
    }

    @Override
    public void onSuccess(String userId) {
        Logger.log("LoginActivity", "--onSuccess");
    }
}
