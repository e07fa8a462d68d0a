/*
 * Gives cursor-backed list adapters one shared setup: a subclass sets layoutId (and optionally
 * defaultImageRes), newView inflates that layout and lets the subclass attach its view holder
 * once, and bindView hands each bind to bindItemView. initLoader builds the ImageLoader that
 * subclasses use to fill images.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;

public abstract class BaseItemAdapter extends CursorAdapter {

    /**
     * Read by GridCursorAdapter as the fixed width and height of every child cell it creates.
     */
    public int itemWidth;
    public int itemHeight;
    protected ImageLoader imageLoader;
    protected int defaultImageRes;
    protected final LayoutInflater inflater;
    protected int layoutId;
    protected Activity activity;
    protected Context context;

    public BaseItemAdapter(Activity context, Cursor c) {
        super(context, c, false);
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.context = context;
    }

    protected abstract void initViewHolder(View paramView);

    /**
     * defaultImageRes is read only here, so a value set after this call never reaches the loader.
     */
    public void initLoader(Context context, BitmapCache cache) {
        imageLoader = new ImageLoader(context);
        imageLoader.setDefaultImage(defaultImageRes);
        imageLoader.setImageCache(cache);
        imageLoader.setFadeIn(false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated with no parent, so layout params from the layout root are not applied;
        // GridCursorAdapter sets its own.
        View view = inflater.inflate(layoutId, null);
        initViewHolder(view);
        return view;
    }

    public final ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Binding is skipped for a null or empty cursor, so bindItemView may assume at least one
        // row.
        if (cursor != null && cursor.getCount() > 0)
            bindItemView(view, context, cursor);
    }

    protected abstract void bindItemView(View view, Context context, Cursor cursor);
}
