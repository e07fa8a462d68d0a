/*
 * Fills a RecyclerView of a user's prize coupons through BaseQuickAdapter, with every item using
 * one fixed layout. convert loads the coupon picture with the Glide builder, animation off, then
 * sets the title, redemption code, validity text and usage rule from the item's bean.
 */
package com.valrara.thin.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valrara.thin.R;
import com.valrara.thin.model.LotteryUserPrizeBean;
import com.valrara.thin.util.GlideImageLoader;

/**
 * 用户券Adapter
 */
public class LotteryUserPrizeRvAdapter extends BaseQuickAdapter<LotteryUserPrizeBean.DataBean, BaseViewHolder> {

    public LotteryUserPrizeRvAdapter() {
        super(R.layout.item_lottery_user_prize_1);
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryUserPrizeBean.DataBean item) {

        String tvCode = "兑换码：" + item.getCode();
        // expiration_days is concatenated unchanged, so 30 gives a "valid for 30 days after
        // activation" line.
        String tvDate = "有效期：激活后" + item.getExpiration_days() + "天内有效";
        String tvRule = "使用规则：" + item.getDescription();

        // Only a source_type of exactly "0" hides the code line and its divider; any other value,
        // including null, keeps them visible.
        boolean isGone = "0".equals(item.getSource_type());

        GlideImageLoader.GlideRequestBuilder glideRequest = new GlideImageLoader.GlideRequestBuilder();
        glideRequest.fromPath(item.getPic());
        glideRequest.disableAnimation();
        glideRequest.into(helper.<ImageView>getView(R.id.ivPic));
        helper.setText(R.id.tvTitle,item.getName())
                .setText(R.id.tvCode, tvCode)
                .setText(R.id.tvDate,tvDate)
                .setText(R.id.tvRule, tvRule)
                .setGone(R.id.tvCode, isGone)
                .setGone(R.id.lineCodeTop, isGone);

    }

}
