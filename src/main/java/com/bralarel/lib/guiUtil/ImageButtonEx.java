package com.bralarel.lib.guiUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button drawn with two pictures: the up picture normally, the down picture while pressed. It
 * uses a StateListDrawable, not a touch listener, because callers set their own touch listeners.
 * No default button style is applied (no frame, minimum size or caps); text is centred.
 */
public class ImageButtonEx extends Button {

    public ImageButtonEx(Context context, int upResId, int downResId) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        setImg(upResId, downResId);
    }

    /** Takes effect at once; the same id twice marks a selected button. */
    public void setImg(int upResId, int downResId) {
        Resources res = getResources();
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(downResId));
        bg.addState(new int[0], res.getDrawable(upResId));
        setBackgroundDrawable(bg);
    }
}
