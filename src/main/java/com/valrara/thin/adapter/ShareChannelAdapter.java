/*
 * Adapter for the share channel list. The channel names come from one of two string arrays chosen
 * by isWechat, and the list passed in is ignored. Each row pairs a name with the icon at the same
 * index in the matching icon array. Rows are inflated from the layout resource passed as mode.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;

import java.util.Arrays;
import java.util.List;

public class ShareChannelAdapter extends BaseListAdapter<String> {
    private boolean isWechat = false;

    /**
     * Five icons for the normal list, matched to share_channel_name_new by index; that array must
     * not be longer than this one, or bind throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] normalIcons = new int[]{R.drawable.share_sina_click, R.drawable.share_qq_click,
            R.drawable.share_moment_click, R.drawable.share_wechat_click, R.drawable.share_report_click};

    /**
     * Three icons for the wechat list, matched to share_channel_name_wechat by index under the
     * same length rule.
     */
    private static final int[] wechatIcons = new int[]{R.drawable.share_moment_click, R.drawable.share_wechat_click,
            R.drawable.share_report_click};

    public ShareChannelAdapter(Context context, List<String> items, int mode, boolean isWechat) {
        super(context, items, mode);
        this.isWechat = isWechat;
        // This replaces the items given to super. Arrays.asList returns a fixed-size list, so it
        // cannot be added to or cleared.
        this.items = Arrays.asList(isWechat ? context.getResources().getStringArray(R.array.share_channel_name_wechat)
                : context.getResources().getStringArray(R.array.share_channel_name_new));
    }

    @Override
    protected View createItemView(int position) {
        ShareViewHolder viewHolder;
        viewHolder = new ShareViewHolder();
        // mode is used here as the row layout resource id.
        View layout = inflater.inflate(mode, null);
        viewHolder.icon = (ImageView) layout.findViewById(R.id.share_icon);
        viewHolder.title = (TextView) layout.findViewById(R.id.share_title);
        layout.setTag(viewHolder);
        return layout;
    }

    @Override
    protected void bindItemView(View itemView, int position) {
        ShareViewHolder viewHolder = (ShareViewHolder) itemView.getTag();
        // The icon array is chosen by the same isWechat flag that chose the names, which keeps
        // each name paired with its icon.
        if (isWechat) {
            viewHolder.icon.setImageResource(wechatIcons[position]);
        } else {
            viewHolder.icon.setImageResource(normalIcons[position]);
        }
        viewHolder.title.setText(items.get(position));
    }

    private static class ShareViewHolder {
        ImageView icon;
        TextView title;
    }

}
