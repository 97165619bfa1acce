/*
 * Yes button of ConfirmDialog: it dismisses, stores 1 as the result, then posts to the dialog's
 * handler so the blocked showAndWait() returns 1.
 */
package com.bralarel.selforder.dialog;

import android.os.Message;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ConfirmYesListener extends OnClickListenerEx {

    final ConfirmDialog dialog;

    private ConfirmYesListener(ConfirmDialog dlg) {
        dialog = dlg;
    }

    ConfirmYesListener(ConfirmDialog dlg, byte ignored) {
        this(dlg);
    }

    @Override
    public final void onClickEx(View v) {
        dialog.dismiss();
        // Stored before the post, so the waiting caller reads 1.
        dialog.result = 1;
        Message msg = dialog.handler.obtainMessage();
        dialog.handler.sendMessage(msg);
    }
}
