/*
 * Cancel button of CallWaiterDialog: it closes the dialog, records result 0, and posts to the
 * dialog's handler so the blocked showAndWait() returns 0.
 */
package com.bralarel.selforder.dialog;

import android.os.Message;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CallCancelListener extends OnClickListenerEx {

    final CallWaiterDialog dialog;

    private CallCancelListener(CallWaiterDialog dlg) {
        dialog = dlg;
    }

    CallCancelListener(CallWaiterDialog dlg, byte ignored) {
        this(dlg);
    }

    @Override
    public final void onClickEx(View v) {
        dialog.dismiss();
        // The result is stored before the post, so showAndWait() reads 0 once the loop ends.
        dialog.result = 0;
        Message msg = dialog.handler.obtainMessage();
        dialog.handler.sendMessage(msg);
    }
}
