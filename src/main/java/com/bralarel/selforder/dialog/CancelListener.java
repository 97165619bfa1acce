/*
 * Cancel button handler for AmountDialog: stores confirmed as false and dismisses, which lets the
 * blocking show() return.
 */
package com.bralarel.selforder.dialog;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelListener extends OnClickListenerEx {
    final AmountDialog owner;

    CancelListener(AmountDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClickEx(View view) {
        owner.confirmed = false;
        owner.dismiss();
    }
}
