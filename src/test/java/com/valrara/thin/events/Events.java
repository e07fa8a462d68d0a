package com.valrara.thin.events;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;


import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Event-area helpers: the next screen a click starts, a hosted fragment, the server stand-in's rows. */
final class Events {
    private Events() {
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
        return TestSupport.table(table).stream().filter(r -> String.valueOf(value).equals(String.valueOf(r.get(field)))).collect(Collectors.toList());
    }
}
