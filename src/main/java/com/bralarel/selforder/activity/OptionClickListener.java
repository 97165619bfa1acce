package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class OptionClickListener extends OnClickListenerEx {
    final BillMgrDlg owner;
    private MenuCodeDialog optionDialog;

    private OptionClickListener(BillMgrDlg owner) {
        this.owner = owner;
    }

    OptionClickListener(BillMgrDlg owner, byte marker) {
        this(owner);
    }

    /**
     * Ignored while busy. Marking the owner not ready stops a pending BillLoadTask from redrawing
     * behind the dialog, which is created once and reused.
     */
    @Override
    public final void onClickEx(final View view) {
        if (!BillMgrDlg.busy) {
            owner.setReady(false);
            if (optionDialog == null) {
                optionDialog = new MenuCodeDialog(owner.mainActivity);
                optionDialog.setListener(owner);
            }
            optionDialog.show();
        }
    }
}
