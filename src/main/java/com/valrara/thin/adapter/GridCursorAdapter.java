/*
 * Lets a one-column list show `columns` items per row: each row is a horizontal LinearLayout
 * holding `columns` child views built by the wrapped BaseItemAdapter. The row count is the cursor
 * count divided by columns, rounded up. bindView turns the row position into the first item index
 * and binds each child from the shared cursor, hiding slots past the end. Cursor swaps, observers,
 * emptiness and enabled state are delegated to the inner adapter, and child clicks are reported
 * with the cursor moved to that item.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valrara.thin.R;
import com.valrara.thin.util.image.ImageLoader;

public final class GridCursorAdapter<T extends BaseItemAdapter> extends CursorAdapter implements View.OnClickListener {
    private T innerAdapter;
    private int columns;
    private OnGridClickListener clickListener;
    private boolean enabled;
    private int itemSpacing;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int selectedPosition;

    public GridCursorAdapter(Activity activity, Cursor c, int columns, T adapter) {
        super(activity, c, false);
        innerAdapter = adapter;
        this.columns = columns;
        selectedPosition = -1;
        enabled = true;
        paddingLeft = 0;
        activity.getResources();
    }

    public void setGridSpacing(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int space) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        itemSpacing = space;
    }

    public boolean areAllItemsEnabled() {
        return innerAdapter.areAllItemsEnabled();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Both adapters must hold the same cursor, because isEmpty and the data-set observers go
        // through the inner adapter.
        innerAdapter.swapCursor(cursor);
        return super.swapCursor(cursor);

    }

    public T getInnerAdapter() {
        return innerAdapter;
    }

    public ImageLoader getLoader() {
        return innerAdapter.getImageLoader();
    }

    public int getCursorCount() {
        return super.getCount();
    }

    // Each row holds `columns` cursor items
    public int getCount() {
        // Example: 7 items in 3 columns give ceil(7 / 3) = 3 rows; 0 items give 0 rows.
        return (int) Math.ceil((float) getCursorCount() * 1.0F / (float) columns);
    }

    /**
     * Here position is an item index into the cursor, not a row; the shared cursor is returned
     * moved there, or null when out of range.
     */
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && position >= 0 && position < cursor.getCount()) {
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    public boolean isEmpty() {
        return innerAdapter.isEmpty();
    }

    public boolean isEnabled(int position) {
        return innerAdapter.isEnabled(position);
    }

    /**
     * Only the inner adapter is notified; that is enough, because observers are registered on it
     * (see registerDataSetObserver).
     */
    public void notifyDataSetChanged() {
        if (innerAdapter != null)
            innerAdapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        if (clickListener != null) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                // The tag holds the item's cursor index, set by bindView.
                cursor.moveToPosition(((Integer) view.getTag(R.id.position)).intValue());
                clickListener.onItemClick(view, cursor);
            }
        }
    }

    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        innerAdapter.registerDataSetObserver(dataSetObserver);
    }

    public void setOnGridClickListener(OnGridClickListener onGridClickListener) {
        clickListener = onGridClickListener;
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        innerAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The cursor sits at the row index here, so only the first row gets top padding.
        container.setPadding(paddingLeft, cursor.getPosition() == 0 ? paddingTop : 0, paddingRight, paddingBottom);
        for (int i = 0; i < columns; i++) {
            View view = innerAdapter.newView(context, cursor, viewGroup);
            android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
            if (layoutparams == null)
                layoutparams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutparams.width = innerAdapter.itemWidth;
            layoutparams.height = innerAdapter.itemHeight;
            // The first child gets no left margin and each later child gets itemSpacing, so space
            // appears only between items.
            if (i == 0) {
                view.setLayoutParams(layoutparams);
            } else {
                LinearLayout.LayoutParams linearlayoutparams = layoutparams instanceof LinearLayout.LayoutParams
                        ? (LinearLayout.LayoutParams) layoutparams : new LinearLayout.LayoutParams(layoutparams);
                if (linearlayoutparams == null)
                    linearlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearlayoutparams.width = innerAdapter.itemWidth;
                linearlayoutparams.height = innerAdapter.itemHeight;
                linearlayoutparams.setMargins(itemSpacing, 0, 0, 0);
                view.setLayoutParams(linearlayoutparams);
            }
            container.addView(view);
        }
        return container;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Converts the row to its first item, e.g. row 2 with 3 columns starts at item 6; with 7
        // items, slot 6 is bound and slots 7 and 8 are hidden.
        int itemIndex = cursor.getPosition() * columns;
        cursor.moveToPosition(itemIndex);
        View childview;
        // After the move, the position is 0 only for the first row, so only that row gets top
        // padding.
        view.setPadding(paddingLeft, cursor.getPosition() == 0 ? paddingTop : 0, paddingRight, paddingBottom);
        int count = cursor.getCount();
        for (int i = 0; i < columns; i++) {
            childview = ((ViewGroup) view).getChildAt(i);
            if (itemIndex < count) {
                childview.setVisibility(View.VISIBLE);
                childview.setTag(R.id.position, Integer.valueOf(itemIndex));
                childview.setOnClickListener(this);
                innerAdapter.bindView(childview, context, cursor);
                // Advances so the next child binds the next item; inner bindView reads whatever
                // row the cursor is on.
                cursor.moveToNext();
            } else {
                childview.setVisibility(View.GONE);
            }
            itemIndex++;
        }
    }

    public interface OnGridClickListener {
        void onItemClick(View view, Cursor cursor);
    }
}
