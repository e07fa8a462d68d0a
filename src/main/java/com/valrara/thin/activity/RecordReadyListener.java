/*
 * Called by VoiceRecorder once recording is prepared. It shows a recording tip, sets the
 * activity's recording flag, and then starts the activity's timerTask on a new thread.
 */
package com.valrara.thin.activity;

import com.valrara.thin.action.VoiceRecorder;
import com.valrara.thin.util.ToastUtil;

class RecordReadyListener implements VoiceRecorder.RecorderListener {
    final WebViewLogActivity activity;

    RecordReadyListener(WebViewLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void wellPrepared() {
        ToastUtil.showTip(this.activity, "正在录音");
        this.activity.recording = true;
        (new Thread(this.activity.timerTask)).start();
    }
}
