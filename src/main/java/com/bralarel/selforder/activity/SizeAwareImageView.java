/*
 * Image view that reports each real size change with a non-zero width to the owner, so the picture
 * can be sized to the view.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.widget.ImageView;

final class SizeAwareImageView extends ImageView {
    final DishOrderView owner;

    public SizeAwareImageView(DishOrderView owner, Context context) {
        super(context);

        this.owner = owner;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Calls with the width unchanged from before are skipped, as are calls with a zero width.
        if ((w != oldw || h != oldh) && w != 0)
            DishOrderView.updateImageSize(owner, w, h);
    }
}
