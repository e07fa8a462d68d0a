package com.valrara.thin.points;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;

import java.util.ArrayList;
import java.util.List;

/** Finds what the user sees on a screen. */
final class Views {
    private Views() {
    }

    /** No screen was started (the Bluetooth request aside). */
    static boolean noneStarted(Activity from) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return false;
            }
        }
        return true;
    }

    /** The shown TextView with this text, or null. */
    static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text, true);
    }

    static TextView withText(View view, String text, boolean shown) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && (!shown || view.isShown())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this text among the list's rows, as its adapter makes them. */
    static TextView inList(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView found = withText(list.getAdapter().getView(i, null, list), text, false);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the recycler's row at position, as its adapter binds it, shows the text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean inRecycler(RecyclerView list, int position, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return withText(holder.itemView, text, false) != null;
    }

    /** The lists on the screen (of a pager, every page it holds). */
    static List<ListView> lists(Activity activity) {
        List<ListView> out = new ArrayList<>();
        lists(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void lists(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the grid cell that holds the view. */
    static void clickCell(View view) {
        while (view.getTag(R.id.position) == null) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestSupport.awaitRunning(() -> true);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestSupport.awaitRunning(() -> true);
    }
}
