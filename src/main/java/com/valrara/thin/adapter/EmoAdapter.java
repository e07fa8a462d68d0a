/*
 * Shows a list of Emo items as single-image cells, each inflated from the layout resource passed
 * in as mode. The constructor also sets up an image loader with the app cache. A view holder kept
 * in each cell's tag avoids repeated lookups.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.model.Emo;

import java.util.List;

/**
 * 表情适配器
 *
 */
public class EmoAdapter extends BaseListAdapter<Emo> {


    public EmoAdapter(Context context, List<Emo> list, int mode) {
        super(context, list, mode);
        setupImageLoader(context, ThinApp.instance.getCache());
    }

    @Override
    protected View createItemView(int position) {
        EmoViewHolder holder = new EmoViewHolder();
        // The mode value doubles as the layout resource id, and the cell is inflated without a
        // parent view.
        View view = inflater.inflate(mode, null);
        holder.emoImage = (ImageView) view.findViewById(R.id.emo_face);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindItemView(View view, int position) {
        Emo item = items.get(position);

        EmoViewHolder holder = (EmoViewHolder) view.getTag();

        // The delete icon is tested first, so that item still shows even if its character is
        // empty; any other item with an empty character gets a blank cell.
        if (item.resId == R.drawable.face_del_icon) {
            holder.emoImage.setImageResource(R.drawable.face_del_icon);
        } else if (TextUtils.isEmpty(item.character)) {
            holder.emoImage.setImageDrawable(null);
        } else {
            holder.emoImage.setTag(item);
            holder.emoImage.setImageResource(item.resId);
        }
    }

    class EmoViewHolder {
        public ImageView emoImage;
    }

}
