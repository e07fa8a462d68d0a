/*
 * Catches uncaught exceptions for the whole process and writes a crash report of product details,
 * Build fields and stack traces to a timestamped text file and to a local content provider. The
 * constructor registers the handler and keeps the previous one. uncaughtException runs
 * handleException, which collects details into an ordered map and saves the report. When
 * handleException returns false, as it does here, the previous handler gets the crash; otherwise
 * the process is killed.
 */
package com.valrara.thin;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 异常捕获，并记录数据
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    protected final Context context;
    protected final String crashDir;
    protected final DateFormat dateFormat;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Map<String, String> deviceInfo;

    public CrashHandler(Context context, String crashDir) {
        this.crashDir = crashDir;
        this.context = context.getApplicationContext();
        dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // Captured before this instance is registered, so the previous handler is kept for
        // delegation rather than this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Ordered, so each section marker comes just before its entries.
        deviceInfo = new LinkedHashMap<String, String>();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected void putVersionInfo(Map<String, String> map) {
        deviceInfo.put("VersionName", "3.0.8");
        deviceInfo.put("VersionCode", String.valueOf(3080));
        deviceInfo.put("PackageName", "com.valrara.thin");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(thread, ex)) {
            // Buffered log output is flushed before the crash is handed to the previous handler.
            Logger.flush();
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // ignore
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(-1);
        }
    }

    public boolean handleException(Thread thread, Throwable ex) {
        collectDeviceInfo();
        saveCrash(ex);
        return false;
    }

    private void collectDeviceInfo() {
        try {
            deviceInfo.put("[Product]", "");
            putVersionInfo(deviceInfo);
        } catch (Exception e) {
            // ignore
        }

        deviceInfo.put("[Device]", "");
        // Reads the public static fields of Build reflectively; a field whose value is null or
        // can't be read throws and is skipped.
        Field[] fields = Build.class.getFields();
        for (Field field : fields) {
            try {
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                // ignore
            }
        }
    }

    protected void saveCrash(Throwable ex) {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            sb.append("\n");
        }
        sb.append("\n[Exception]\n");

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed in turn after the top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        final String errorContent = result.toString();
        sb.append(errorContent);

        final String fileName = "crash-" + dateFormat.format(new Date()) + ".txt";
        // Uses crashDir, creating it if absent, when external storage is mounted, and the internal
        // files directory otherwise. Names are to the second, so two crashes within the same
        // second share one file name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(this.crashDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            writeToFile(sb, f, fileName);
        } else {
            writeToFile(sb, context.getFilesDir(), fileName);
        }
        try {
            ContentValues cv = new ContentValues(10);
            cv.put("version", 3080);
            cv.put("system_version", Build.VERSION.RELEASE);
            cv.put("system_model", Build.MODEL);
            cv.put("device_brand", Build.BRAND);
            // Combines the user id with the current time in milliseconds; user_id is recorded only
            // when a token is present.
            cv.put("list_ids", UserManager.getUserId() + System.currentTimeMillis());
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                cv.put("user_id", UserManager.getUserId());
            }
            cv.put("stack_trace", sb.toString());
            // A failure while building or inserting this record is printed and does not stop
            // sendReport from running.
            ThinApp.instance.getContentResolver().insert(ThinContract.LocalException.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendReport(errorContent);
    }

    private void writeToFile(final StringBuilder sb, File dir, String name) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(dir, name));
            // Encodes with the platform default charset; any failure to open or write is ignored,
            // and the stream is still closed.
            fos.write(sb.toString().getBytes());
        } catch (Throwable t) {
            // ignore
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
    }

    /**
     * Called last in saveCrash with only the stack-trace text; this version throws
     * NullPointerException, and SilentCrashHandler replaces it with an empty body.
     */
    protected void sendReport(String errorContent) {
        throw new NullPointerException();
    }

}
