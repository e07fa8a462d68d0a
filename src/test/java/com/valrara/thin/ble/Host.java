package com.valrara.thin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valrara.thin.TestSupport;
import com.valrara.thin.device.Scale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the phone does around the app in the scale tests: time passing, services run, the scale in range. */
final class Host {
    private Host() {
    }

    /** Lets the main looper's clock run on (the scanners' 9 s and 10 s timers, the SDK's delays). */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /**
     * The scales stand in range, answering every scan, until the condition holds. The main looper's
     * clock runs at the pace of real time, as the SDK's own threads (request queue, timers) do.
     */
    static void inRange(BooleanSupplier until, Scale... scales) {
        for (int i = 0; i < 160 && !until.getAsBoolean(); i++) {
            for (Scale scale : scales) scale.advertise(-55);
            pass(250);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        TestSupport.await(until);
    }

    /** Creates a service of the app so that binding to it hands out its binder, as the system does. */
    static <T extends Service> ServiceController<T> serviceFor(Class<T> cls) {
        ServiceController<T> service = Robolectric.buildService(cls).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), cls), service.get().onBind(new Intent()));
        return service;
    }

    /** Delivers the start command the app sent to that service. */
    static void deliverStart(ServiceController<?> service, Class<?> cls) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !cls.getName().equals(started.getComponent().getClassName()));
        service.withIntent(started).startCommand(0, 1);
    }

    /** The phone's task list: the app's task with this activity on top, as getRunningTasks reports it. */
    static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** The status line that the home tab's balance shows. */
    static String state(Object balanceView) {
        return ReflectionHelpers.getField(balanceView, "mState");
    }
}
