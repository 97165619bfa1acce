package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

final class DismissListener extends ClickListener {
    final TimedDialog owner;

    DismissListener(TimedDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void handleClick(View view) {
        owner.dismiss();
    }
}
