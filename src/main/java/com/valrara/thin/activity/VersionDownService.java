/*
 * Runs APK downloads as a started service and shows each one in an ongoing notification.
 * onStartCommand reads an action extra. "start" builds a DownloadTask for the url, posts a
 * notification, registers the task under its url in downloadTasks and saves the target path in
 * preferences. Any other action cancels the task and reports state 4. The service is passed to the
 * task and set as its listener. Its callbacks look the task up by the path argument and post it to
 * the handler as a Message: what is 3 for progress, or the reported state, except state 2, which
 * pauses the task directly.
 */
package com.valrara.thin.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.download.DownloadListener;
import com.valrara.thin.download.DownloadTask;
import com.valrara.thin.download.ProgressListener;
import com.valrara.thin.common.AppConfig;
import com.valrara.thin.common.PrefUtils;
import com.valrara.thin.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class VersionDownService extends Service implements DownloadListener, ProgressListener {

    /**
     * Keyed by download url and static, so every reference to the class sees the same map;
     * onCreate replaces it with an empty map, dropping tasks held by an earlier service instance.
     */
    public static Map<String, DownloadTask> downloadTasks;

    private BroadcastReceiver receiver = new DownloadReceiver(this);
    /**
     * Receives the Messages built in onProgress and onStateChanged; obj is always the
     * DownloadTask.
     */
    private Handler handler = new DownloadHandler(this);
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started with intents, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadTasks = new HashMap<String, DownloadTask>();
    }

    /**
     * Looks up the system NotificationManager on first use and reuses the cached reference
     * afterwards.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Id for this download's notification; 0 when the extra is absent.
                int commond = intent.getIntExtra("notificationId", 0);
                String action = intent.getStringExtra("action");
                // An intent without an action only asks the service to stop, which happens only
                // when no task is registered.
                if (!TextUtils.isEmpty(action)) {
                    String url = intent.getStringExtra("url");
                    String name = intent.getStringExtra("name");
                    if (action.equals("start")) {
                        // 开始下载
                        DownloadTask downloadTask = downloadTasks.get(url);
                        // An existing task for this url in state 3 blocks a second start: only a
                        // toast is shown and the map, notification and preferences stay unchanged.
                        if (downloadTask != null && downloadTask.getState() == 3) {
                            ToastUtils.show(ThinApp.sInstance, "正在下载");
                            return super.onStartCommand(intent, flags, startId);
                        }
                        // The file goes to AppConfig.DOWNLOAD_DIR + name, the same path saved in
                        // pref_apk_url below and rebuilt by VersionDownloadActivity from its
                        // latestVersion.
                        DownloadTask task = new DownloadTask(ThinApp.sInstance, url, AppConfig.DOWNLOAD_DIR + name, 1, 0L, this);
                        task.setListener(this);

                        // 创建通知
                        Intent notificationIntent = new Intent(this, VersionDownloadActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The intent carries url but no action extra, so VersionDownloadActivity
                        // reads action 0 and finishes when opened.
                        notificationIntent.putExtra("url", url);
                        // createNotification returns null if building the notification throws; the
                        // task then gets a null tag, which onProgress skips.
                        DownloadNotification downloadNotification = createNotification(this, "开始下载", name, notificationIntent, commond);
                        // The task must be in the map before start(), because both callbacks
                        // ignore paths they cannot find there.
                        downloadTasks.put(url, task);
                        task.setTag(downloadNotification);
                        task.start();

                        // save apk url
                        PrefUtils.putString(this, "pref_apk_url", AppConfig.DOWNLOAD_DIR + name);
                        // Every start resets the state to 1; the activity offers installation only
                        // once this key holds 5.
                        PrefUtils.putInt(this, "pref_download_apk_state", 1);
                    } else {
                        DownloadTask downloadTask = downloadTasks.get(url);
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                        // onCancel
                        onStateChanged(url, 4, null);
                    }
                } else {
                    if (downloadTasks.size() == 0) {
                        stopSelf();
                    }
                }
            } else {
                // A null intent, as delivered when the system restarts a sticky service, stops the
                // service.
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public DownloadNotification createNotification(Context context, String ticker, String contentTitle, Intent intent, int notificationId) {
        try {
            DownloadNotification downloadNotification = new DownloadNotification();
            long when = System.currentTimeMillis();
            downloadNotification.notification = new Notification(R.mipmap.ic_launcher, ticker, when);
            downloadNotification.notificationId = notificationId;
            // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the
            // download runs.
            downloadNotification.notification.flags = Notification.FLAG_ONGOING_EVENT;
            // contentView
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
            // The app name and contentTitle, the file name, are joined with no separator.
            contentView.setTextViewText(R.id.download_title, getString(R.string.app_name) + contentTitle);
            downloadNotification.notification.contentView = contentView;

            // Every notification uses request code 1 and an intent to the same activity, so they
            // share one PendingIntent and FLAG_UPDATE_CURRENT leaves it holding the newest url
            // extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            downloadNotification.notification.contentIntent = contentIntent;
            getNotificationManager().notify(notificationId, downloadNotification.notification);
            return downloadNotification;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onProgress(String path, long currentByte, long totalByte, Object tag) {
        DownloadTask downloadTask = downloadTasks.get(path);
        if (downloadTask != null) {
            DownloadNotification downloadNotification = (DownloadNotification) downloadTask.getTag();
            if (downloadNotification != null) {
                downloadNotification.progress = downloadTask.getProgress();
                // Sends at most one progress message per second while not finished. Example: after
                // a send, callbacks at 400 ms and 1200 ms give one message, at 1200 ms. Since
                // lastUpdateTime starts at 0, the first callback always sends.
                if (!downloadNotification.finished & System.currentTimeMillis() - downloadNotification.lastUpdateTime > 1000) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = downloadTask;
                    handler.sendMessage(msg);
                    downloadNotification.lastUpdateTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public void onStateChanged(String path, int downloadState, Object tag) {
        DownloadTask downloadTask = downloadTasks.get(path);
        if (downloadTask != null) {
            // State 2 is handled here by pausing the task; no message is posted for it.
            if (downloadState == 2) {
                downloadTask.pause();
            } else {
                Message msg = new Message();
                msg.what = downloadState;
                msg.obj = downloadTask;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Per-download notification data, stored as the task's tag; onProgress writes progress and
     * lastUpdateTime, and finished stops further progress messages.
     */
    class DownloadNotification {
        Notification notification;
        int notificationId;
        int progress;
        boolean finished;
        long lastUpdateTime;
        String titleText = "";
        String contentText = "";
    }

}
