/*
 * Shows a fixed list of nine body metrics, all read from the first row of one cursor rather than
 * one list row per cursor record. getCount and getView are overridden so that list positions map
 * to metrics, and getView calls bindItem with the position because bindItemView is left empty.
 * Tapping a row's title toggles a detail panel and rotates an arrow. The open state is kept per
 * position in expandedStates, so recycled views are restored correctly. Metric names, descriptions
 * and units come from string arrays loaded once in a static block.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.BodyAdvisor;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.widget.MetricsView;

/**
 * user metrics adapter
 */
public class MetricsListAdapter extends BaseItemAdapter implements
        View.OnClickListener {
    /**
     * Rotation time in milliseconds. bindItem sets both animations to 1 ms to snap the arrow, and
     * onClick restores this value before animating.
     */
    private final int animDuration = 180;
    /**
     * Indexed by position 0 to 8 in the same order as getMetricValue's switch; bindItem stops
     * early once the position reaches metricDescs' length.
     */
    private static final String metricNames[], metricDescs[], metricUnits[];
    /**
     * The icon order must match getMetricValue's column order, from bmi through body_age.
     */
    private static final int metricIcons[] = {R.drawable.weight_bmi_icon,
            R.drawable.weight_bmr_icon, R.drawable.weight_fat_icon,
            R.drawable.weight_muscle_icon, R.drawable.weight_protein_icon,
            R.drawable.weight_water_icon, R.drawable.weight_visceral_fat_icon,
            R.drawable.weight_bone_icon, R.drawable.weight_body_age_icon};
    /**
     * One open flag per metric position. Its size of 9 must match getCount, and it outlives view
     * recycling but not the adapter.
     */
    private boolean[] expandedStates;
    /**
     * Passed inverted to MetricsView.setData; every flag starts false, so levels are shown.
     */
    private boolean[] hideLevels;
    /**
     * The same two animation instances are shared by every row.
     */
    private Animation expandAnimation, collapseAnimation;

    static {
        // Runs when the class first loads, so ThinApp.instance must already be set or this throws
        // NullPointerException.
        Resources res = ThinApp.instance.getResources();
        metricNames = res.getStringArray(R.array.weight_metrics);
        metricDescs = res.getStringArray(R.array.weight_metrics_desc);
        metricUnits = res.getStringArray(R.array.weight_metrics_unit);
    }

    public MetricsListAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        layoutId = R.layout.fragment_metrics_item_layout;
        expandedStates = new boolean[9];
        hideLevels = new boolean[9];
        // Rotates about the view's centre from 0 to -180 degrees; fillAfter keeps the arrow
        // flipped once the animation ends.
        expandAnimation = new RotateAnimation(0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        expandAnimation.setDuration(animDuration);
        expandAnimation.setFillAfter(true);
        // The mirror of the expand animation, turning the arrow back to 0 degrees and holding it
        // there.
        collapseAnimation = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        collapseAnimation.setDuration(animDuration);
        collapseAnimation.setFillAfter(true);
    }

    @Override
    protected void initViewHolder(View view) {
        MetricItemHolder holder = new MetricItemHolder();
        holder.metricsName = (TextView) view.findViewById(R.id.metrics_name);
        holder.extraText = (TextView) view.findViewById(R.id.extra_text);
        holder.extraTip = (TextView) view.findViewById(R.id.extra_tip);
        holder.extraTextLine = view.findViewById(R.id.extra_text_line);
        holder.extraTipLine = view.findViewById(R.id.extra_tip_line);
        holder.metricsValue = (TextView) view.findViewById(R.id.metrics_value);
        holder.metricsContent = (TextView) view
                .findViewById(R.id.metrics_content);
        holder.metricsLevel = (TextView) view.findViewById(R.id.metrics_level);
        holder.metricsIcon = (ImageView) view.findViewById(R.id.metrics_icon);
        holder.metricsView = (MetricsView) view
                .findViewById(R.id.metrics_view);
        holder.metricsOpen = (ImageView) view.findViewById(R.id.metrics_open);
        holder.detailLayout = view.findViewById(R.id.metrics_detail_layout);
        holder.titleLayout = view.findViewById(R.id.metrics_title_layout);
        // The adapter itself handles title taps; onClick depends on the holder and position tags
        // that bindItem sets.
        holder.titleLayout.setOnClickListener(this);
        view.setTag(holder);
    }

    @Override
    public int getCount() {
        if (mDataValid && mCursor != null) {
            // Always nine rows while data is valid and a cursor exists, however many rows the
            // cursor holds.
            return 9;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            return null;
        }
        // The cursor is never moved to the list position here; bindItem and getMetricValue read
        // the first row themselves.
        if (convertView == null) {
            convertView = newView(context, mCursor, parent);
        }
        bindItem(position, convertView, mCursor);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        MetricItemHolder holder = (MetricItemHolder) v.getTag();
        // Stops any rotation still running so that the new one starts from a known angle.
        holder.metricsOpen.clearAnimation();
        int i = (Integer) v.getTag(R.id.position);
        if (!expandedStates[i]) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            // Restores the normal duration, because bindItem may have left it at 1 ms.
            expandAnimation.setDuration(animDuration);
            holder.metricsOpen.startAnimation(expandAnimation);
        } else {
            holder.detailLayout.setVisibility(View.GONE);
            collapseAnimation.setDuration(animDuration);
            holder.metricsOpen.startAnimation(collapseAnimation);
        }
        // The flag flips after the view changes, so bindItem reproduces this state when the view
        // is rebound.
        expandedStates[i] = !expandedStates[i];
    }

    /**
     * Binding goes through bindItem with the list position, which this cursor-only signature
     * lacks.
     */
    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        // do nothing
    }

    protected void bindItem(int position, View view, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        MetricItemHolder holder = (MetricItemHolder) view.getTag();
        float metricsValue = getMetricValue(position, cursor);
        metricsValue = CommonUtils.roundOneDecimal(metricsValue);
        // Guards the array lookups below; only metricDescs' length is checked.
        if (position >= metricDescs.length) {
            return;
        }
        // Advice is requested only for positive values; zero or negative values hide the advice
        // text and its divider.
        String suggest = metricsValue > 0 ? BodyAdvisor.getInstance()
                .getAdvice(position, metricsValue) : "";
        if (TextUtils.isEmpty(suggest)) {
            holder.extraText.setVisibility(View.GONE);
            holder.extraTextLine.setVisibility(View.GONE);
        } else {
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraTextLine.setVisibility(View.VISIBLE);
            holder.extraText.setText(suggest);
        }
        // Static tips exist only for position 0 (BMI) and position 1 (BMR); other rows hide the
        // tip and its line.
        if (position == 0 || position == 1) {
            holder.extraTip.setVisibility(View.VISIBLE);
            holder.extraTipLine.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.extraTip.setText("小贴士：并不是每个人都适用BMI指数，不适用人群包括：18岁以下、运动员、短期重量训练者、怀孕、哺乳期、身体虚弱者等。");
            } else {
                holder.extraTip.setText("小贴士：在长期饥饿或营养不足时，基础代谢率会降低，药物或身体激素分泌不足时基础代谢率也会降低。且青春期基础代谢率最好，30岁后开始下降，40-50岁下降得更快。");
            }
        } else {
            holder.extraTip.setVisibility(View.GONE);
            holder.extraTipLine.setVisibility(View.GONE);
        }

        holder.metricsIcon.setImageResource(metricIcons[position]);
        holder.metricsName.setText(metricNames[position]);
        // Zero shows a dash; any other value is followed directly by its unit with no space.
        holder.metricsValue
                .setText(metricsValue == 0 ? " -" : metricsValue + ""
                        + metricUnits[position]);

        holder.detailLayout.setVisibility(expandedStates[position] ? View.VISIBLE
                : View.GONE);
        // The arrow only carries an animation after an earlier tap or bind. In that case a 1 ms
        // replay snaps a recycled arrow to this position's state without a visible spin. With no
        // animation the arrow stays at rest, which matches the collapsed state.
        if (holder.metricsOpen.getAnimation() != null) {
            expandAnimation.setDuration(1);
            collapseAnimation.setDuration(1);
            holder.metricsOpen
                    .startAnimation(expandedStates[position] ? expandAnimation
                            : collapseAnimation);
        }
        holder.metricsContent.setText(metricDescs[position]);
        // Clears state left by the metric this recycled view showed before.
        holder.metricsView.reset();
        // Position 7 (bone) also passes the weight column from the first row, or 0 when the cursor
        // is empty.
        if (position == 7) {
            float percent = 0;
            if (cursor.moveToFirst()) {
                percent = cursor.getFloat(cursor.getColumnIndex("weight"));
            }
            holder.metricsView.setWeightPercent(metricsValue, percent);
        }
        holder.metricsView.setData(metricsValue, position,
                !hideLevels[position]);
        holder.metricsLevel
                .setText(metricsValue == 0 ? "  -" : holder.metricsView
                        .getLevelString());

        // Zero gets a transparent border and a dash, and no level colour is looked up.
        if (metricsValue == 0) {
            holder.metricsLevel.setBackgroundResource(R.drawable.border_trans);
        }

        String metricsColor = null;
        if (metricsValue != 0) {
            metricsColor = holder.metricsView.getLevelColor();
        }
        if (!TextUtils.isEmpty(metricsColor)) {
            holder.metricsLevel.setTextColor(Color.parseColor(metricsColor));
            // Colours are matched as exact strings, so case matters: "#f8593e" would fall through
            // to the transparent border.
            if (TextUtils.equals(metricsColor, "#F8593E")) {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_red);
            } else if (TextUtils.equals(metricsColor, "#ff7d73")) {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_pink);
            } else if (TextUtils.equals(metricsColor, "#ffc85a")) {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_yellow);
            } else if (TextUtils.equals(metricsColor, "#aad24b")) {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_light_yellow);
            } else if (TextUtils.equals(metricsColor, "#4bc355")) {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_green);
            } else if (TextUtils.equals(metricsColor, "#6ed7a0")) {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_theme);
            } else {
                holder.metricsLevel.setBackgroundResource(R.drawable.border_trans);
            }
        }
        // Read back by onClick to find the holder and the metric index.
        holder.titleLayout.setTag(holder);
        holder.titleLayout.setTag(R.id.position, position);
    }

    /**
     * Moves to the first row on every call, so every position reads row 0. An empty cursor or a
     * position outside 0 to 8 returns 0, which is displayed as a dash.
     */
    private float getMetricValue(int position, Cursor cursor) {
        if (cursor.moveToFirst()) {
            switch (position) {
                case 0:
                    return cursor.getFloat(cursor.getColumnIndex("bmi"));
                case 1:
                    return cursor.getFloat(cursor.getColumnIndex("bmr"));
                case 2:
                    return cursor.getFloat(cursor.getColumnIndex("fat"));
                case 3:
                    return cursor.getFloat(cursor.getColumnIndex("muscle"));
                case 4:
                    return cursor.getFloat(cursor.getColumnIndex("protein"));
                case 5:
                    return cursor.getFloat(cursor.getColumnIndex("water"));
                case 6:
                    return cursor.getFloat(cursor.getColumnIndex("visceral_fat"));
                case 7:
                    return cursor.getFloat(cursor.getColumnIndex("bone"));
                case 8:
                    return cursor.getFloat(cursor.getColumnIndex("body_age"));
            }
        }
        return 0;
    }

    private static class MetricItemHolder {
        TextView metricsName, extraText, extraTip, metricsValue,
                metricsContent, metricsLevel;
        ImageView metricsIcon, metricsOpen;
        MetricsView metricsView;
        View detailLayout, titleLayout, extraTextLine, extraTipLine;
    }
}
