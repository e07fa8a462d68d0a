/*
 * Lists image folders for a picker. An extra first row stands for all images, followed by one row
 * per folder, so list position p maps to folder p-1. The first row shows the total image count
 * across all folders and uses the first folder's cover. The selected index decides which row shows
 * the indicator. Covers load from local paths through the app's shared cache.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.model.Folder;

import java.util.List;

/**
 * 文件夹列表数据适配器（FolderAdapter）
 */
public class FolderAdapter extends BaseListAdapter<Folder> {

    /**
     * This is a list position, not a folder index; 0 means the all-images row.
     */
    int selectedIndex = 0;

    /**
     * Sums the image counts over every folder, and returns 0 when the list is null or empty.
     */
    private int countAllImages() {
        int n = 0;
        if (items != null && items.size() > 0) {
            for (Folder f : items) {
                n += f.images.size();
            }
        }
        return n;
    }

    /**
     * The field initializer runs after the super constructor, so it relies on the base constructor
     * having set context.
     */
    private int coverSize = context.getResources()
            .getDimensionPixelOffset(R.dimen.folder_cover_size);

    public FolderAdapter(Context context, List<Folder> list, int mode) {
        super(context, list, mode);
        setupImageLoader(this.context, ThinApp.instance.getCache());
    }

    /**
     * A null or empty list clears the current list in place. A non-empty list is stored by
     * reference, so later changes to it show in the adapter.
     */
    public void setFolders(List<Folder> list) {
        if (list != null && list.size() > 0) {
            items = list;
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the folder count, for the all-images row; for example, 3 folders give 4
        // rows.
        return items.size() + 1;
    }

    @Override
    public Folder getItem(int position) {
        // Row 0 has no single folder, so callers get null there.
        if (position == 0) {
            return null;
        }
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns early on the same index to skip a needless redraw.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    protected View createItemView(int position) {
        FolderViewHolder holder = new FolderViewHolder();
        View view = inflater.inflate(mode, null);
        holder.coverView = (ImageView) view.findViewById(R.id.cover);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.sizeView = (TextView) view.findViewById(R.id.size);
        holder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindItemView(View view, int position) {
        FolderViewHolder holder = (FolderViewHolder) view.getTag();
        Folder folder = null;
        if (position == 0) {
            // With no folders, the all-images row shows a count of 0 and loads no cover.
            folder = items.isEmpty() ? null : items.get(0);
            holder.nameView
                    .setText(context.getString(R.string.folder_all));
            holder.sizeView.setText(countAllImages()
                    + context.getString(R.string.zhang));
        } else if (position <= items.size()) {
            folder = items.get(position - 1);
            holder.nameView.setText(folder.name);
            holder.sizeView.setText(folder.images.size()
                    + context.getString(R.string.zhang));
        }

        if (selectedIndex == position) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        if (imageLoader != null && folder != null) {
            String url = folder.cover.path;
            // Requests the bitmap at twice the cover dimension and passes the local path as both
            // the source and the last argument.
            imageLoader.loadLocalImage(url, holder.coverView, coverSize * 2,
                    coverSize * 2, url);
        }

    }

    class FolderViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView sizeView;
        public ImageView indicatorView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
