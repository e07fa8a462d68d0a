package com.valrara.thin.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Event-area helpers: the next screen a click starts, a hosted fragment, the server stand-in's rows. */
final class Events {
    private Events() {
    }

    /** Waits as TestSupport.await does, letting the main looper's clock run on (loaders reload throttled). */
    static void await(java.util.function.BooleanSupplier condition) {
        TestSupport.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Builds the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the screen cls that the activity started (other starts, such as the Bluetooth request, passed over). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The view with this text among the list's rows, as its adapter makes them. */
    static TextView inList(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView found = withText(list.getAdapter().getView(i, null, list), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the grid cell that holds the view. */
    static void clickCell(View view) {
        while (view.getTag(R.id.position) == null) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The weights stored on the phone. */
    static int localWeights() {
        try (android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(com.valrara.thin.provider.ThinContract.Weight.contentUri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The server's rows of a table whose field equals the value. */
    static List<Map<String, Object>> rows(String table, String field, Object value) {
        return table(table).stream().filter(r -> String.valueOf(value).equals(String.valueOf(r.get(field)))).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> table(String name) {
        try {
            Field db = TestSupport.server().getClass().getDeclaredField("db");
            db.setAccessible(true);
            Object store = db.get(TestSupport.server());
            Method t = store.getClass().getDeclaredMethod("t", String.class);
            t.setAccessible(true);
            return (List<Map<String, Object>>) t.invoke(store, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
