/*
 * Connects LotteryActivity to its layout. It assigns the lottery view and the count text, and
 * attaches separate listener objects to the back, rule and log buttons. unbind clears only the two
 * view fields.
 */
package com.valrara.thin.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valrara.thin.R;
import com.valrara.thin.widget.lottery.LotteryView;

public class LotteryActivity$$ViewBinder<T extends LotteryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        // findRequiredView throws with the quoted description when the id is missing, and castView
        // checks the view's type.
        target.lotteryView = (LotteryView) finder.castView((View) finder.findRequiredView(source, R.id.lotteryView, "field 'lotteryView'"), R.id.lotteryView, "field 'lotteryView'");
        target.tvCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvCount, "field 'tvCount'"), R.id.tvCount, "field 'tvCount'");
        ((View) finder.findRequiredView(source, R.id.ibBack, "method 'onViewClicked'")).setOnClickListener(new LotteryBinderClickListener(this, target));
        ((View) finder.findRequiredView(source, R.id.btnRule, "method 'onViewClicked'")).setOnClickListener(new LotteryViewClickListener(this, target));
        ((View) finder.findRequiredView(source, R.id.btnLog, "method 'onViewClicked'")).setOnClickListener(new LotteryClickListener(this, target));
    }

    /**
     * The button listeners are not removed here, only the two field references.
     */
    @Override
    public void unbind(final T target) {
        target.lotteryView = null;
        target.tvCount = null;
    }
}
