/*
 * Grid adapter for picking images. It shows an optional camera cell at position 0 ahead of the
 * image list and sizes each cell as a square that fits three to a row. It also keeps a selection
 * list, and membership in that list sets each cell's mark icon. getCount, getItem and bindItemView
 * all shift positions by one while the camera cell is shown. Changes to the camera flag, the
 * selection or the item list call notifyDataSetChanged so the grid redraws.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.Image;
import com.valrara.thin.util.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ImageChooseAdapter extends BaseListAdapter<Image> {

    /**
     * When true, position 0 is the camera cell and each image sits one position later.
     */
    private boolean showCamera = true;
    /**
     * When false, bindItemView hides the mark on every image cell.
     */
    private boolean showSelectMark = true;
    /**
     * Selected images in the order they were added; membership checks use Image equality through
     * contains.
     */
    private List<Image> selectedImages = new ArrayList<Image>();

    /**
     * This adapter's own context and inflater, used by createItemView.
     */
    private Context context2;
    private LayoutInflater inflater2;

    public ImageChooseAdapter(Context context, List<Image> items, boolean showCamera) {
        super(context, items, 0);
        this.context2 = context;
        this.inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // reservedFlag is the cell side in pixels: the screen width minus four spacings, split
        // three ways. Example: a 1080 px screen with 10 px spacing gives (1080 - 40) / 3 = 346.
        this.reservedFlag = (PathConfig.screenWidth
                - context.getResources().getDimensionPixelOffset(R.dimen.space_size) * 4) / 3;
        this.showCamera = showCamera;
        setupImageLoader(context, ThinApp.instance.getCache());
    }

    public void setShowCamera(boolean showCamera) {
        // An unchanged value returns early and skips a redraw.
        if (this.showCamera == showCamera) {
            return;
        }
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public void setShowSelectMark(boolean showSelectMark) {
        // No redraw is triggered here; the new value shows on the next bind.
        this.showSelectMark = showSelectMark;
    }

    @Override
    public int getCount() {
        // Example: 10 images with the camera on give 11 cells.
        return showCamera ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 an image cell, which matches the 2 returned by
        // getViewTypeCount.
        if (showCamera && position == 0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Image getItem(int position) {
        if (showCamera) {
            if (position == 0) {
                // The camera cell has no Image, so callers get null at position 0.
                return null;
            }
            // Example: with the camera on, position 3 maps to items[2].
            return items.get(position - 1);
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean getShowCamera() {
        return showCamera;
    }

    public void toggleSelect(Image image) {
        // Tapping an image that is already selected removes it; otherwise it is appended.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths with no matching item, and images already selected, are skipped.
     */
    public void selectByPaths(ArrayList<String> paths) {
        for (String path : paths) {
            Image image = findByPath(path);
            if (image != null && !selectedImages.contains(image)) {
                selectedImages.add(image);
            }
        }
        // A redraw happens whenever the selection is non-empty afterwards, even if this call added
        // nothing.
        if (selectedImages.size() > 0)
            notifyDataSetChanged();
    }

    private Image findByPath(String path) {
        if (items != null && items.size() > 0) {
            for (Image image : items) {
                // Paths compare case-insensitively, and the first matching item is returned.
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    public void setImages(List<Image> images) {
        // Setting a new list always clears the selection.
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            // A non-empty list replaces items by reference; a null or empty one instead clears the
            // current list in place.
            this.items = images;
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    protected View createItemView(int position) {
        int type = getItemViewType(position);
        View itemView = inflater2.inflate(R.layout.fragment_choose_image_item_layout, null);
        ImageViewHolder holder = new ImageViewHolder();
        holder.image = (ImageView) itemView.findViewById(R.id.choose_image);

        ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
        // The image view is forced to a reservedFlag square unless its height already matches.
        if (imageParams != null && imageParams.height != reservedFlag) {
            imageParams.width = reservedFlag;
            imageParams.height = reservedFlag;
            holder.image.setLayoutParams(imageParams);
        }

        holder.mark = (ImageView) itemView.findViewById(R.id.choose_image_mark);
        // The holder is stored as the tag so bindItemView can reach the image and mark views.
        itemView.setTag(holder);
        // the first cell opens the camera instead of showing an image
        if (type == 0) {
            holder.image.setVisibility(View.GONE);
            holder.mark.setVisibility(View.GONE);
            itemView.findViewById(R.id.choose_camera).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.camera_text).setVisibility(View.VISIBLE);
        }

        // The cell root is likewise forced to a reservedFlag square when it has layout params.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams != null && layoutParams.height != reservedFlag) {
            layoutParams.width = reservedFlag;
            layoutParams.height = reservedFlag;
            itemView.setLayoutParams(layoutParams);
        }
        return itemView;
    }

    @Override
    protected void bindItemView(View itemView, int position) {
        int type = getItemViewType(position);
        // Only image cells are bound; the camera cell keeps the views set when it was created.
        if (type == 1) {
            // Converts the grid position to an item index: with the camera on, position 1 becomes
            // items[0].
            if (showCamera)
                position = position - 1;
            // An index out of range binds nothing and leaves the cell as it was.
            if (items != null && position < items.size() && position >= 0) {
                Image image = items.get(position);
                ImageViewHolder holder = (ImageViewHolder) itemView.getTag();
                if (holder != null && image != null) {
                    if (showSelectMark) {
                        holder.mark.setVisibility(View.VISIBLE);
                        holder.mark.setImageResource(selectedImages.contains(image)
                                ? R.drawable.choose_image_selected : R.drawable.choose_image_unselect);
                    } else {
                        holder.mark.setVisibility(View.GONE);
                    }

                    ImageLoader2 imageLoader = this.imageLoader;
                    if (imageLoader != null) {
                        String uri = image.path;
                        // The image is requested at twice the cell side in both dimensions, and
                        // the path is passed as both the source and the last argument.
                        imageLoader.loadImage(uri, holder.image,
                                reservedFlag * 2,
                                reservedFlag * 2, uri);
                    }
                }
            }
        }
    }

    /**
     * Holds a cell's picture and selection-mark views and is attached as the item view's tag.
     */
    private static class ImageViewHolder {
        ImageView image;
        ImageView mark;
    }
}
