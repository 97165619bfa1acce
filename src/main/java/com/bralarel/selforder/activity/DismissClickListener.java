/*
 * Click handler that closes the owning OrderBillDialog; the byte parameter is ignored and only
 * picks the package-visible constructor.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class DismissClickListener extends OnClickListenerEx {
    final OrderBillDialog owner;

    private DismissClickListener(OrderBillDialog owner) {
        this.owner = owner;
    }

    DismissClickListener(OrderBillDialog owner, byte marker) {
        this(owner);
    }

    @Override
    public final void onClickEx(View view) {
        this.owner.dismiss();
    }
}
