/*
 * No button of ConfirmDialog: it dismisses, stores 0 as the result, then posts to the dialog's
 * handler so the blocked showAndWait() returns 0.
 */
package com.bralarel.selforder.dialog;

import android.os.Message;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ConfirmNoListener extends OnClickListenerEx {

    final ConfirmDialog dialog;

    private ConfirmNoListener(ConfirmDialog dlg) {
        dialog = dlg;
    }

    ConfirmNoListener(ConfirmDialog dlg, byte ignored) {
        this(dlg);
    }

    @Override
    public final void onClickEx(View v) {
        dialog.dismiss();
        // Stored before the post, so the waiting caller reads 0.
        dialog.result = 0;
        Message msg = dialog.handler.obtainMessage();
        dialog.handler.sendMessage(msg);
    }
}
