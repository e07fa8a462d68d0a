/*
 * A crash handler that records reports in the same way as its parent but sends nothing, because
 * its sendReport is empty.
 */
package com.valrara.thin;

import android.content.Context;

class SilentCrashHandler extends CrashHandler {
    final ThinApp app;

    /**
     * 构造器
     *
     * @param context 上下文，异常的应用的Context实例
     */
    SilentCrashHandler(ThinApp app, Context context, String crashFilePath) {
        super(context, crashFilePath);
        this.app = app;
    }

    @Override
    protected void sendReport(String errorContent) {
        // do nothing
    }
}
