package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

final class CancelListener extends ClickListener {
    final AmountDialog owner;

    CancelListener(AmountDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void handleClick(View view) {
        // Set before dismiss(), so the caller sees the result once show() returns.
        owner.confirmed = false;
        owner.dismiss();
    }
}
