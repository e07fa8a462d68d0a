/*
 * Binds MyDetailActivity's views by resource id. bind looks up each required view in the source,
 * casts it into the matching activity field, and then attaches a debounced click listener to five
 * clickable rows. Those rows are separate from the display fields, and the activity's
 * onViewClicked tells them apart by view id. unbind clears the nine view fields again. bind must
 * run after the layout is inflated, because every lookup is required and fails on a missing id.
 */
package com.valrara.thin.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valrara.thin.R;

public class MyDetailActivity$$ViewBinder<T extends MyDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each find/cast pair resolves one id in the source view tree. The quoted description only
        // appears in the error raised when the view is missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.person_icon, "field 'mIvHeader'");
        target.mIvHeader = finder.castView(view, R.id.person_icon, "field 'mIvHeader'");
        view = finder.findRequiredView(source, R.id.tv_height, "field 'mTvHeight'");
        target.mTvHeight = finder.castView(view, R.id.tv_height, "field 'mTvHeight'");
        view = finder.findRequiredView(source, R.id.tv_age, "field 'mTvAge'");
        target.mTvAge = finder.castView(view, R.id.tv_age, "field 'mTvAge'");
        view = finder.findRequiredView(source, R.id.tv_nick_name, "field 'mTvNickname'");
        target.mTvNickname = finder.castView(view, R.id.tv_nick_name, "field 'mTvNickname'");
        view = finder.findRequiredView(source, R.id.tv_declaration, "field 'mTvDeclaration'");
        target.mTvDeclaration = finder.castView(view, R.id.tv_declaration, "field 'mTvDeclaration'");
        view = finder.findRequiredView(source, R.id.tv_target, "field 'mTvTarget'");
        target.mTvTarget = finder.castView(view, R.id.tv_target, "field 'mTvTarget'");
        view = finder.findRequiredView(source, R.id.et_nickname, "field 'mEtNickname'");
        target.mEtNickname = finder.castView(view, R.id.et_nickname, "field 'mEtNickname'");
        view = finder.findRequiredView(source, R.id.et_declaration, "field 'mEtDeclaration'");
        target.mEtDeclaration = finder.castView(view, R.id.et_declaration, "field 'mEtDeclaration'");
        view = finder.findRequiredView(source, R.id.tvTemperature, "field 'tvTemperature'");
        target.tvTemperature = finder.castView(view, R.id.tvTemperature, "field 'tvTemperature'");
        // The click targets are the row containers rather than the text fields they hold.
        // HeaderClickListener and HeightClickListener both forward to onViewClicked, which
        // switches on the clicked view's id.
        view = finder.findRequiredView(source, R.id.person_header, "method 'onViewClicked'");
        view.setOnClickListener(new HeaderClickListener(this, target));
        view = finder.findRequiredView(source, R.id.person_height, "method 'onViewClicked'");
        view.setOnClickListener(new HeightClickListener(this, target));
        view = finder.findRequiredView(source, R.id.person_age, "method 'onViewClicked'");
        view.setOnClickListener(new AgeClickListener(this, target));
        view = finder.findRequiredView(source, R.id.person_target, "method 'onViewClicked'");
        view.setOnClickListener(new TargetClickListener(this, target));
        view = finder.findRequiredView(source, R.id.rlTemperature, "method 'onViewClicked'");
        view.setOnClickListener(new TemperatureClickListener(this, target));
    }

    /**
     * Only the nine view fields are set to null. The click listeners stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.mIvHeader = null;
        target.mTvHeight = null;
        target.mTvAge = null;
        target.mTvNickname = null;
        target.mTvDeclaration = null;
        target.mTvTarget = null;
        target.mEtNickname = null;
        target.mEtDeclaration = null;
        target.tvTemperature = null;
    }
}
