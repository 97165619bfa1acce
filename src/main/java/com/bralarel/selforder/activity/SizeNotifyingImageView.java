/*
 * Image view that asks its owning dialog to load the food image at the new size whenever its width
 * or height changes and the width is nonzero.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.widget.ImageView;

final class SizeNotifyingImageView extends ImageView {

    final ConfirmOrderDialog activity;

    public SizeNotifyingImageView(ConfirmOrderDialog dlg, Context context) {
        super(context);
        activity = dlg;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width is skipped, so no load runs before layout gives the view a width.
        if ((w != oldw || h != oldh) && w != 0) {
            activity.loadFoodImage(w, h);
        }
    }
}
