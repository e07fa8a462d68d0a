/*
 * Keeps a process-wide singleton that tracks live activities so they can all be finished together,
 * plus static flags for automatic doctor setup and a start marker. addActivity records an activity
 * and registers a lifecycle callback that removes it when it is destroyed. exit finishes every
 * activity still recorded.
 */
package com.valrara.thin.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * Application管理类：用于存放所有Activity和应用程序退出操作
 */
public class SysApplication extends Application {
    /**
     * Holds every activity passed to addActivity. Entries are removed when the activity is destroyed.
     */
    private List<Activity> activities = new LinkedList<>();
    private static SysApplication instance;
    private static boolean isSetDoctorSuccess = false; // 用于判断自动设置医生是否成功
    private static boolean isSetDoctorFinished = false;// 用于判断自动设置医生是否已经完成

    /**
     * Read and written only through isStart and setIsStart.
     */
    private static boolean isStart = false;
    public static boolean isStart() {
        return isStart;
    }

    public static void setIsStart(boolean isStart) {
        SysApplication.isStart = isStart;
    }

    private SysApplication() {
    }

    public static boolean getIsSetDoctorSuccess() {
        return isSetDoctorSuccess;
    }

    public static boolean getIsSetDoctorFinished() {
        return isSetDoctorFinished;
    }

    /**
     * The Boolean is unboxed into a static boolean, so passing null throws NullPointerException;
     * setSuccess works the same way.
     */
    public void setFinish(Boolean isFinished) {
        isSetDoctorFinished = isFinished;
    }

    public void setSuccess(Boolean isSuccess) {
        isSetDoctorSuccess = isSuccess;
    }

    /*
     * 单例模式 获取实例
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    /**
     * 添加Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // Adding the same activity twice adds two entries and two callbacks; each callback removes
        // one entry and unregisters itself, so both entries go when it is destroyed.
        activities.add(activity);
        final Activity added = activity;
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The callback fires for every destroyed activity, but it acts only on the one it
                // captured.
                if (a == added) {
                    activities.remove(a);
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * 退出所有Activity
     */
    public void exit() {
        try {
            // finish() only requests destruction, so entries leave the list later in
            // onActivityDestroyed; an exception stops the loop and skips the remaining activities.
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 低内存运行
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc() only asks the runtime to collect garbage.
        System.gc();
    }
}
