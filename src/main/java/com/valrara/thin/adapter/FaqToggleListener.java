/*
 * Handles a click on an FAQ title. It reads the holder and position tags that FaqAdapter set, then
 * shows or hides the reply panel. It plays the adapter's shared expand or collapse rotation on the
 * arrow. Last, it flips the row's expanded flag so later binds draw the row the same way.
 */
package com.valrara.thin.adapter;

import android.view.View;

import com.valrara.thin.R;

class FaqToggleListener implements View.OnClickListener {
    final FaqAdapter adapter;

    FaqToggleListener(final FaqAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final FaqAdapter.FaqViewHolder holder = (FaqAdapter.FaqViewHolder) v.getTag();
        // Stops the held rotation before the next one starts.
        holder.openIcon.clearAnimation();
        final Object tag = v.getTag(R.id.position);
        final int position = (Integer) tag;
        if (!this.adapter.expanded[position]) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            this.adapter.shown[position] = true;
            holder.openIcon.startAnimation(this.adapter.expandAnimation);
        } else {
            holder.detailLayout.setVisibility(View.GONE);
            holder.openIcon.startAnimation(this.adapter.collapseAnimation);
        }
        boolean b;
        if (!this.adapter.expanded[position]) {
            b = true;
        } else {
            b = false;
        }
        this.adapter.expanded[position] = b;
    }
}
