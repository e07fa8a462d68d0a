/*
 * Writes log lines to logcat and to a per-day file, but only when PathConfig.enabled is set. write
 * adds each timestamped line to a shared StringBuilder under its lock and calls flush once the
 * buffer passes FLUSH_SIZE characters. flush takes the text out under the same lock and appends it
 * to log-<yyyyMMdd>.txt in PathConfig.logDir outside the lock. The public methods only choose the
 * level and whether a Throwable is attached.
 */
package com.valrara.thin.util;

import android.util.Log;

import com.valrara.thin.config.PathConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：仅在 PathConfig.enabled 时输出，同时缓存后写入 PathConfig.logDir 下的日志文件
 */
public final class Logger {

    /**
     * Counted in chars of buffer, not bytes: a flush happens once more than 8192 chars are
     * pending.
     */
    private static final int FLUSH_SIZE = 8 * 1024;
    private static final StringBuilder buffer = new StringBuilder();
    /**
     * SimpleDateFormat is not thread-safe; here it is only used inside synchronized (buffer).
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * 清理七天前的日志
     */
    public static void init() {
        if (PathConfig.logDir != null) {
            FileUtil.deleteOldFiles(new File(PathConfig.logDir));
        }
    }

    /**
     * 把缓存的日志追加到当天的日志文件
     */
    public static void flush() {
        String text;
        synchronized (buffer) {
            // Returning inside the lock leaves the buffer as it is, so with no logDir the lines
            // stay pending for a later flush.
            if (buffer.length() == 0 || PathConfig.logDir == null) {
                return;
            }
            text = buffer.toString();
            // Copying then clearing under the lock lets other threads keep appending while the
            // file is written; their lines go to the next flush.
            buffer.setLength(0);
        }
        // The name uses the date at flush time, so lines buffered before midnight can land in the
        // next day's file.
        File file = new File(PathConfig.logDir, "log-" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".txt");
        file.getParentFile().mkdirs();
        // Append mode adds to an existing day file; if writing fails, the error goes only to
        // logcat and the taken text is dropped.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("Logger", "flush failed", e);
        }
    }

    private static void write(int level, String tag, String msg, Throwable t) {
        if (!PathConfig.enabled) {
            return;
        }
        if (t != null) {
            // Example: msg "boom" with an exception gives "boom", a newline, then the stack trace;
            // error(tag, t) passes "", so the text starts with a newline.
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        // String.valueOf turns a null msg into "null".
        Log.println(level, tag, String.valueOf(msg));
        boolean full;
        synchronized (buffer) {
            buffer.append(timeFormat.format(new Date())).append(' ').append(tag).append(": ").append(msg).append('\n');
            full = buffer.length() > FLUSH_SIZE;
        }
        // flush runs after the lock is released, so its file I/O does not block other writers.
        if (full) {
            flush();
        }
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable t) {
        write(Log.ERROR, tag, "", t);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void logException(String tag, Throwable t) {
        write(Log.ERROR, tag, "", t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    private Logger() {
    }
}
