package com.valrara.thin.care;

import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.preference.PreferenceActivity;
import android.widget.ListView;

/** Helpers of the care tests: preference clicks, shown views. */
final class Care {
    private Care() {
    }

    /** Clicks the preference row with the key, as a user taps it in the list. */
    static void clickPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The shown TextView with this text, or null. */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under view, or null. */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
