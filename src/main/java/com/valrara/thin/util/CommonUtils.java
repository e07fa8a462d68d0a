/*
 * Static helpers for an Android app: date and relative-time text, lenient number parsing, device
 * and process checks, file, bitmap and hash helpers, and intents that open videos or links. Every
 * member is static. Shared formatter state is the static dateFormat, used by formatDefaultDate and
 * getTimeAgo, and the per-thread yyyy-MM-dd formatter from getDateFormat, used by isToday and
 * isYesterday. Relative dates flow from formatRelativeDay through formatTimestamp into
 * formatRelativeDate, which calls formatNow and daysBetween to choose a clock time, 昨天, a
 * month-day or a full date. Login state comes only from UserManager's token, through isLoggedIn
 * and shouldIgnoreKick.
 */
package com.valrara.thin.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.action.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class CommonUtils {

    /**
     * 默认的日期格式
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Holds one SimpleDateFormat per thread, created lazily by getDateFormat, because a
     * SimpleDateFormat must not be used by several threads at once.
     */
    private static ThreadLocal<SimpleDateFormat> threadDateFormat = new ThreadLocal<>();

    /**
     * 获取手机的屏幕高度
     *
     * @param context
     * @return 屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        // Pixel height taken from the context's resource display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 判断是否是xxxx-xx-xx的昨天
     */

    public static boolean isYesterday(String date) throws ParseException {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        Calendar time = Calendar.getInstance();
        // The thread's yyyy-MM-dd parser reads only the leading date, so text such as the
        // yyyy-MM-dd HH:mm:ss output built by isYesterdayTimestamp still parses and its time part
        // is ignored; text that does not start with a date throws ParseException.
        time.setTime(getDateFormat().parse(date));

        // Stepping today back one day with add also rolls the year, so on the first day of a year
        // the check compares against the last day of the previous year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        return time.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                time.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是不是MIUI系统
     *
     * @return
     */
    public static boolean isMiui() {
        // The value comes from getprop; both null, after an IOException, and empty output give
        // false.
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiVersion) ? true : false;
    }

    /**
     * 获取文件最后...被修改的日期，
     *
     * @param path
     * @return “1970-01-01” is default value
     */
    public static String getFileModifiedDate(String path) {
        File file = new File(path);
        String dateString = "1970-01-01";
        // The default text is kept when the file is missing; otherwise lastModified is formatted
        // as yyyy-MM-dd with Locale.CHINA through formatDay.
        if (file.exists()) {
            dateString = formatDay(file.lastModified());
        }
        return dateString;
    }

    /**
     * 判断时间戳是否是今天
     */
    public static boolean isTodayTimestamp(long timestamp) {
        try {
            // The timestamp is written with a time part and isToday's parser reads only the date
            // prefix back; a ParseException is printed and gives false.
            return isToday(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断时间戳是否是昨天
     */
    public static boolean isYesterdayTimestamp(long timestamp) {
        try {
            // Same round trip as isTodayTimestamp, checked against yesterday instead.
            return isYesterday(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取系统属性值
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command with the name appended and keeps only the first
            // output line; readLine gives null when the command prints nothing.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // An IOException from starting or reading the process returns null, and the finally
            // block still closes the reader.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 判断输入的号码是否正确【仅正则判断】
     *
     * @param text
     * @return true=正确false=错误
     */
    public static boolean isPhoneNumber(String text) {
        // Needs eleven characters in all: a leading 1, one character from the bracket class, then
        // nine digits, so 12345678901 matches while any ten-digit string does not.
        Pattern p = Pattern.compile("^1[1|2|3|4|5|6|7|8|9][0-9]\\d{8}$");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * These three wrap the OrDefault parsers with a default of 0, so null, blank or non-numeric
     * text gives 0 instead of throwing.
     */
    public static double toDouble(String value) {
        return parseDoubleOrDefault(value, 0);
    }

    public static int toInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static long toLong(String value) {
        return parseLongOrDefault(value, 0);
    }

    /**
     * 判断是不是今天
     */

    public static boolean isToday(String date) throws ParseException {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        Calendar time = Calendar.getInstance();
        time.setTime(getDateFormat().parse(date));

        // The same calendar year and a zero day-of-year difference mean the parsed date falls on
        // the current local day.
        return time.get(Calendar.YEAR) == today.get(Calendar.YEAR) && time.get(Calendar.DAY_OF_YEAR)
                - today.get(Calendar.DAY_OF_YEAR) == 0;
    }

    /**
     * @param context
     * @param headIcon
     * @return 缓存文件头像夹目录[picDir/headIcon/]
     */


    public static String ensureFolder(Context context, String headIcon) {
        // Joins the picture directory with the name from getFileName and creates the whole
        // directory chain if absent; the mkdirs result is only logged, so the path is returned
        // even when creation failed.
        String file = PathConfig.picDir + CommonUtils.getFileName(headIcon);
        File folder = new File(file);
        if (!folder.exists()) {
            Log.e("file", "文件不存在  创建文件    " + folder.mkdirs());
        } else {
            Log.e("file", "文件存在");
        }
        return file;
    }




    /**
     * 判断应用进程是否处于后台
     *
     * @param context
     * @return true表示在后台
     */
    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        // The first process whose name equals the package name decides the result: true only when
        // its importance is exactly IMPORTANCE_BACKGROUND, and false for any other importance or
        // when no process matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", processInfo.processName);
                    isInForeground = true;
                } else {
                    Log.i("前台", processInfo.processName);
                }
                break;
            }
        }
        return isInForeground;
    }

    public static boolean isWeChatInstalled(Context context) {
        // Scans every installed package for one exact package name; a null list gives false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A reply's content as shown: content holding "text" is read as JSON and its text field
     * kept, e.g. {"text":"hi"} gives hi. Other content, and plain text that holds the word
     * "text", stays as it is.
     */
    public static String replyText(String content) {
        if (content.contains("text")) {
            try {
                // Text that parses as JSON but lacks the field gives an empty string, because
                // optString defaults to empty; for example {"texts":1} returns "".
                return new JSONObject(content).optString("text");
            } catch (JSONException e) {
                // plain text, kept as it is
            }
        }
        return content;
    }

    //从路径上提取文件名
    public static String getFileName(String headIcon) {
        String fileName = null;
        int indexFile = 0;
        if (!TextUtils.isEmpty(headIcon)) {
            int file = headIcon.lastIndexOf("file");
            // For /sdcard/file/abc/def.jpg the last "file" starts at index 8, and adding 5 skips
            // it and the following separator to leave abc/def.jpg; the extension and slashes then
            // go, giving abcdef. Without "file" only the text after the last slash is kept, so
            // /a/b.png gives b.
            if (file != -1) {
                indexFile = headIcon.lastIndexOf("file") + 5;
                headIcon = headIcon.substring(indexFile, headIcon.length());
            } else {
                headIcon = headIcon.substring(headIcon.lastIndexOf("/") + 1, headIcon.length());
            }

            // Only the part after the last dot is cut, so a.b.c becomes a.b.
            if (headIcon.contains(".")) {
                headIcon = headIcon.substring(0, headIcon.lastIndexOf("."));
            }
            headIcon = headIcon.replace("/", "");
            Log.d("dev", "headIcon:" + headIcon.toString());
            fileName = headIcon;
        }

        // Null or empty input returns null.
        return fileName;
    }

    public static String formatDateLocale(long time, String pattern) {
        // Locale.CHINA fixes the formatting locale regardless of the device setting.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking widens each byte without sign, so byte -1 yields F and F; the high nibble
            // comes first, giving two uppercase hex characters per byte.
            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5(String src) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding. The result is 32 uppercase hex characters, or the empty string if MD5 is
            // unavailable.
            messageDigest.update(src.getBytes());
            result = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatNow(String format) {
        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current time, and the pattern is applied in
        // the default locale.
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        SimpleDateFormat date = new SimpleDateFormat(format);
        return date.format(calendar.getTime());
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));

        // Flags of 0 hide the soft keyboard for the window that holds the EditText.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘

    }

    public static int parseIntOrDefault(final String value, final int defaultValue) {
        try {
            // Any exception, whether from null, non-numeric text or an overflow such as
            // 2147483648, returns defaultValue.
            return Integer.parseInt(value);
        } catch (final Exception e) {
            return defaultValue;
        }
    }


    public static String formatPercent(int upNum, int downNum, int num) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(num);
        // The division is done in float, so a zero downNum yields infinity or NaN rather than an
        // exception. For example, 1 and 3 with num 1 give 0.3333, which the percent format shows
        // as 33.3% in an English locale.
        float result = (float) upNum / downNum;
        return numberFormat.format(result);
    }

    public static SimpleDateFormat getDateFormat() {
        // Creates this thread's formatter on first use and returns that same object on later calls
        // from the thread.
        if (threadDateFormat.get() == null) {
            threadDateFormat.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }

        return threadDateFormat.get();
    }


    /**
     * 用户是否已登录
     *
     * @return false表示未登录
     */
    public static boolean isLoggedIn() {
        // A null or empty token counts as logged out.
        if (TextUtils.isEmpty(UserManager.getToken())) {
            return false;
        } else {
            return true;
        }
    }







    /**
     * @param timestamp
     * @param format
     * @return String
     */
    public static String formatTimestamp(long timestamp, String format) {
        Date date = new Date(timestamp);
        // Uses the default locale, unlike formatDay and formatDateLocale, which fix Locale.CHINA.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String formatDay(long day) {

        return formatDateLocale(day, "yyyy-MM-dd");
    }

    public static final String formatDate(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * 调用系统播放器播放引导视频
     *
     * @param context
     */
    public static void showGuideVideo(Context context) {
        // Delegates to openVideo with a fixed remote video address, so a failure shows the same
        // toast.
        openVideo(context, "http://service.example/video/guide.mp4");
    }

    public static SpannableString buildSpannable(Context mContext, String text, int time) {
        return ContentSpanUtil.createSpannable(mContext, text, time);
    }

    public static String formatDefaultDate(long contentTime) {
        // DateFormat.format accepts the boxed Long and treats it as epoch milliseconds.
        return dateFormat.format(contentTime);
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        try {
            // Missing parent directories are created before the stream is opened.
            File pf = file.getParentFile();
            if (!pf.exists()) {
                pf.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Writes JPEG at quality 90. The stream is flushed only when compress reports
                // success, and the inner finally always closes it.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whatever happened, so the caller must not draw or reuse it
            // after this call.
            bitmap.recycle();
        }
    }

    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // A default-locale parser is built on each call; text that does not match the format
        // throws ParseException.
        return formatter.parse(date);
    }

    public static long parseTimestamp(String date, String format) throws ParseException {
        Date d = parseDate(date, format);
        if (d == null)
            return 0;
        return toMillis(d);
    }

    public static double floorOneDecimal(double value) {
        // Rounds toward negative infinity at one decimal, so 2.37 gives 2.3 and -2.31 gives -2.4.
        return Math.floor(value * 10) / 10;
    }

    public static boolean isAppBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. The result is true when its top activity belongs to
        // another package, and false when it is this app or the list is empty.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 调用系统软件播放视频
     *
     * @param context
     * @param url
     */
    public static void openVideo(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            //调用系统自带的播放器
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setDataAndType sets the URI together with the video/mp4 type, so apps that handle
            // that type are offered. Any exception while starting, such as having no matching
            // activity, is printed and shown as a toast.
            intent.setDataAndType(uri, "video/mp4");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "打开失败");
        }
    }

    public static String getTimeAgo(long ms) {
        if (ms == 0)
            return "";
        try {
            // Years count as 365 days and months as 30, and each step uses a strict greater-than
            // with truncating division. At 90 minutes ago t is 5,400,000, which passes the hour
            // test and gives 1小时前, while exactly one day gives 24小时前. Up to one minute, including
            // future times where t is negative, gives 1分钟前.
            long t = System.currentTimeMillis() - ms;
            if (t > 31536000000L)
                return t / 31536000000L + "年前";
            else if (t > 2592000000L)
                return t / 2592000000L + "月前";
            else if (t > 86400000L)
                return t / 86400000L + "天前";
            else if (t > 3600000L)
                return t / 3600000L + "小时前";
            else if (t > 60000L)
                return t / 60000L + "分钟前";
            else
                return "1分钟前";
        } catch (Exception e) {
            // On an exception the raw timestamp is shown as a yyyy-MM-dd date instead.
            return dateFormat.format(ms);
        }
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static long parseLongOrDefault(final String value, final long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloatOrDefault(final String value,
                                            final float defaultValue) {
        // Float.parseFloat and Double.parseDouble throw NullPointerException for null, so catching
        // every Exception is what turns null into defaultValue here and in parseDoubleOrDefault.
        try {
            return Float.parseFloat(value);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static double parseDoubleOrDefault(final String value,
                                              final double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static float roundOneDecimal(double value) {
        // Math.round rounds halves up and returns a long, and dividing by 10.0f gives a float; for
        // example, 2.36 becomes 23.6, rounds to 24 and returns 2.4.
        return Math.round(value * 10) / 10.0f;
    }


    /**
     * 长时间转换
     *
     * @param contentTime
     * @param pattern
     * @return String
     */
    public static String formatRelativeDay(long contentTime, String pattern) {
        // Formats the timestamp with the pattern and lets formatRelativeDate parse it back, so the
        // pattern must also satisfy formatRelativeDate's ten-character rule.
        String timeString = formatTimestamp(contentTime, pattern);
        return formatRelativeDate(timeString, pattern);
    }

    /**
     * 时间转化
     *
     * @param date
     * @param pattern2F
     * @return String
     */
    public static String formatRelativeDate(String date, String pattern2F) {
        if (TextUtils.isEmpty(date)) {
            return "无数据";
        }
        String dateNow = formatNow(pattern2F);
        int daysBinterval = 0;
        try {
            // Only the first ten characters of the pattern are used for the day count; yyyy-MM-dd
            // HH:mm becomes yyyy-MM-dd, so both dates are compared at midnight. A shorter pattern
            // throws StringIndexOutOfBoundsException, and a ParseException is printed and leaves
            // the count at 0.
            daysBinterval = daysBetween(date, dateNow, pattern2F.substring(0, 10).trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = "";
        // A date after today gives a negative count and an empty result.
        if (daysBinterval < 0) {
            return dateString;
        }
        if (daysBinterval == 1) {
            return "昨天";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern2F);
        Date fourDate = null;
        try {
            // Reparsed with the full pattern to recover the time of day; if that fails, an empty
            // string is returned.
            fourDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (fourDate == null)
            return dateString;
        long fourTimestamp = fourDate.getTime();
        Calendar fourCalendar = Calendar.getInstance();
        fourCalendar.setTimeInMillis(fourTimestamp);
        if (daysBinterval == 0) {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm");
            // AM_PM 0 is morning, so 09:30 shows as 上午09:30 and 21:30 as 下午21:30; the clock stays
            // 24-hour because of HH.
            if (fourCalendar.get(Calendar.AM_PM) == 0) {
                dateString = "上午" + simpleFormat.format(fourCalendar.getTime());
            } else {
                dateString = "下午" + simpleFormat.format(fourCalendar.getTime());
            }
        } else if (daysBinterval <= 365) {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("MM月dd日");
            dateString = simpleFormat.format(fourCalendar.getTime());
        } else {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy年MM月dd日");
            dateString = simpleFormat.format(fourCalendar.getTime());
        }
        return dateString;
    }

    /**
     * 通过時間戳获取年龄
     *
     * @param value
     * @return 年龄
     */
    public static int getAge(long value) {
        // Today's fields are read before the calendar is moved to the birth timestamp, because the
        // same Calendar object is reused.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(value);
        int oldYear = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int age = 0;
        // Months are compared first, and days only when the months are equal. A negative result
        // means this year's birthday is still ahead, so one year is taken off; a birthday on the
        // 10th, checked on the 9th of the same month, gives num -1.
        int num = currentMonth - monthOfYear;
        if (num == 0) {
            num = currentDay - calendar.get(Calendar.DAY_OF_MONTH);
        }
        if (num >= 0) {
            age = currentYear - oldYear;
        } else {
            age = currentYear - oldYear - 1;
        }
        return age;
    }

    /**
     * @param date1
     * @param date2
     * @param pattern
     * @return 相差天数
     * @throws ParseException
     */
    public static int daysBetween(String date1, String date2, String pattern)
            throws ParseException {
        SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern);
        Calendar cal = Calendar.getInstance();
        cal.setTime(simpleFormat.parse(date1));
        long intervalTime1 = cal.getTimeInMillis();
        cal.setTime(simpleFormat.parse(date2));
        long intervalTime2 = cal.getTimeInMillis();
        // The millisecond gap is divided by 86,400,000 with truncation toward zero, so date1 three
        // days before date2 gives 3 and the reverse gives -3. A count outside int range makes
        // Integer.parseInt throw NumberFormatException.
        long between_days = (intervalTime2 - intervalTime1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    public static int dpToPx(final float dp, final Resources resources) {
        // The float result is cut, not rounded: 10dp at density 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Unlike openVideo, nothing is caught here, so a failure to start the activity reaches the
        // caller.
        context.startActivity(intent);
    }

    public static boolean isNetworkConnected(Activity context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        // Returns true as soon as any reported network is CONNECTED; a missing manager or an empty
        // list gives false.
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        if (infos == null || infos.length <= 0)
            return false;
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }
    /*
     * 重新设定了NumberPicker选中显示的分割线的颜色
     */
    public static void setDividerColor(NumberPicker picker) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class
                .getDeclaredFields();
        // Finds NumberPicker's declared selection-divider field by name through reflection and
        // replaces it with a ColorDrawable of the theme color from the application instance. If no
        // such field exists nothing changes, and reflection or resource errors are only printed.
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(ThinApp.instance.getResources()
                            .getColor(R.color.theme_color)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }

        }

    }

    /**
     * 设置数字显示
     *
     * @param i
     * @return
     */
    public static String formatCount(int i) {
        // 100,001 and above give 99k+. From 1,001 to 100,000 the result is whole thousands with
        // k+, so 2,500 gives 2k+ and 100,000 gives 100k+. Exactly 1,000 gives 1k, and smaller or
        // negative counts are printed as they are.
        if (i > 100000) {
            return "99k+";
        } else if (i > 1000) {
            return i / 1000 + "k+";
        } else if (i == 1000) {
            return "1k";
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * 由字符串得到 int 型 id：数字串取其值（如消息 id），其他文字取 hashCode（如 UUID、loader 标签）
     */
    public static int toIntId(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Integer.parseInt(null) throws NumberFormatException, so null reaches this branch and
            // gives 0; out-of-range digits such as 2147483648 fall back to their hashCode.
            return value == null ? 0 : value.hashCode();
        }
    }

    public static boolean hasSdCard() {
        // True only when the external storage state is exactly mounted; a read-only mount gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return 毫秒时间戳，无法解析时为 0
     */
    public static long parseTime(String date, String format) {
        try {
            return parseTimestamp(date, format);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable() {
        // Goes through NetworkUtils with the application instance, so no caller context is needed.
        return NetworkUtils.isNetworkAvailable(ThinApp.instance);
    }

    /**
     * 未登录时不处理被挤下线
     */
    public static boolean shouldIgnoreKick(Context context) {
        // Whether a kick is ignored depends only on whether a login token is stored.
        return !isLoggedIn();
    }

}
