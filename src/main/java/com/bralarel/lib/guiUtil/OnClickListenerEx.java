package com.bralarel.lib.guiUtil;

import android.view.View;

/**
 * Click listener whose subclasses implement onClickEx. A plain pass-through: no click throttle
 * (handlers that want one, or that need a quick second tap, do it themselves), and onClick(null)
 * called directly reaches onClickEx too.
 */
public abstract class OnClickListenerEx implements View.OnClickListener {

    public OnClickListenerEx() {
    }

    public abstract void onClickEx(View v);

    @Override
    public final void onClick(View v) {
        onClickEx(v);
    }
}
