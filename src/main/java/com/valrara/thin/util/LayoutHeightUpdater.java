/*
 * Resizes the owner's content view to the screen height minus its bottom offset, e.g. 1920 − 120 =
 * 1800. It requests a layout only when the height actually changes.
 */
package com.valrara.thin.util;

import android.view.ViewGroup;

import com.valrara.thin.config.PathConfig;

class LayoutHeightUpdater implements Runnable {

    final InputPanelController owner;

    LayoutHeightUpdater(InputPanelController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final ViewGroup.LayoutParams lp = owner.contentView.getLayoutParams();
        final int h = PathConfig.screenHeight - owner.bottomOffset;
        if(lp.height != h) {
            lp.height = h;
            owner.contentView.requestLayout();
        }
    }

}
