/*
 * Abstract adapter over a list of items that subclasses render: getView calls createItemView only
 * when no reused view is given, then calls bindItemView for every position. A null list counts as
 * empty.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;

import java.util.List;

/**
 * 
 * @param <T>
 *            所有item的基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * Read only inside setupImageLoader, so it must be set before that call to take effect.
	 */
	protected int placeholderRes;

	/** 数据集，NOTE:调用时必须先检查是否为空 **/
	protected List<T> items;

	protected int mode;

	protected int reservedFlag;

	protected final LayoutInflater inflater;

	protected ImageLoader imageLoader;

	public BaseListAdapter(Context context, List<T> items, int mode) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.mode = mode;
	}

	/**
	 * Builds a loader backed by the given memory cache with the disk cache turned off.
	 */
	public void setupImageLoader(Context context, BitmapCache cache) {
		imageLoader = new ImageLoader(context);
		imageLoader.setPlaceholder(placeholderRes);
		imageLoader.setCache(cache);
		imageLoader.setDiskCacheEnabled(false);
	}

	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	public Object getItem(int item) {
		// Returns null for a null list or any index outside 0 to size-1.
		if ((this.items == null) || (item >= this.items.size()) || (item <= -1))
			return null;

		return this.items.get(item);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int id) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createItemView(position);
		}

		bindItemView(convertView, position);

		return convertView;
	}

	/** 首次创建View **/
	protected abstract View createItemView(int position);

	/** 数据绑定View **/
	protected abstract void bindItemView(View convertView, int position);
}
