/*
 * Holds the screen size, scale factors against a 720x1280 design and the app's directory paths as
 * static fields. They are filled once, when the class is first initialized, from ThinApp.instance.
 * If that instance is still null at that moment, the sizes keep the design values, the scales stay
 * 1 and every path stays null. Directories go under the external files directory, or under the
 * internal one when that is unavailable.
 */
package com.valrara.thin.config;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valrara.thin.ThinApp;

import java.io.File;

/**
 * 屏幕尺寸与应用目录配置，首次使用时从 ThinApp.instance 读取
 */
public final class PathConfig {

    /** 设计稿尺寸 */
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    /** 调试追踪开关 */
    public static boolean enabled;

    public static int screenWidth = DESIGN_WIDTH;
    public static int screenHeight = DESIGN_HEIGHT;
    public static float widthScale = 1;
    public static float heightScale = 1;

    /** 图片缓存目录 */
    public static String picDir;
    /** 临时文件目录 */
    public static String tempPath;
    /** 日志目录 */
    public static String logDir;
    /** 分享图片 */
    public static String shareImagePath;

    /**
     * Evaluated once at class load by comparing Build.MANUFACTURER without regard to case.
     */
    public static final boolean isVivo = "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);

    static {
        Context context = ThinApp.instance;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // The float cast keeps the fraction. For example, a 1080-pixel-wide screen gives 1080
            // / 720 = 1.5, where integer division would give 1.
            widthScale = screenWidth / (float) DESIGN_WIDTH;
            heightScale = screenHeight / (float) DESIGN_HEIGHT;
            File root = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, so the
            // internal files directory is used instead.
            if (root == null) {
                root = context.getFilesDir();
            }
            picDir = mkdir(root, "pictures");
            tempPath = mkdir(root, "temp");
            logDir = mkdir(root, "log");
            // picDir already ends with "/", so the file name is appended directly.
            shareImagePath = picDir + "share_image.png";
        }
    }

    /**
     * Returns the absolute path with a trailing "/" whether or not mkdirs created anything, so
     * callers can concatenate file names onto it.
     */
    private static String mkdir(File root, String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    private PathConfig() {
    }
}
