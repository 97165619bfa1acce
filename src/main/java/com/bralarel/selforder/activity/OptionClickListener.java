/*
 * Click handler that opens a MenuCodeDialog, with the owner as its listener, unless
 * OrderBillDialog.defaultFlag() is true.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class OptionClickListener extends OnClickListenerEx {
    final OrderBillDialog owner;
    private MenuCodeDialog optionDialog;

    private OptionClickListener(OrderBillDialog owner) {
        this.owner = owner;
    }

    OptionClickListener(OrderBillDialog owner, byte marker) {
        this(owner);
    }

    @Override
    public final void onClickEx(final View view) {
        if (!OrderBillDialog.defaultFlag()) {
            // Clearing the owner's ready flag makes a running BillLoadTask skip its UI update. The
            // dialog is created once and reused on later clicks.
            owner.setReady(false);
            if (optionDialog == null) {
                optionDialog = new MenuCodeDialog(owner.mainActivity);
                optionDialog.setListener(owner);
            }
            optionDialog.show();
        }
    }
}
