/*
 * Submit button of CallWaiterDialog: it clears the selected item, closes the dialog, sets result 1
 * and posts to the handler, so showAndWait() returns 1 with no message picked.
 */
package com.bralarel.selforder.dialog;

import android.os.Message;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CallSubmitListener extends OnClickListenerEx {

    final CallWaiterDialog dialog;

    private CallSubmitListener(CallWaiterDialog dlg) {
        dialog = dlg;
    }

    CallSubmitListener(CallWaiterDialog dlg, byte ignored) {
        this(dlg);
    }

    @Override
    public final void onClickEx(View v) {
        // This makes getSelectedItem() return an empty string even if an item was chosen before.
        dialog.setSelectedItem("");
        dialog.dismiss();
        dialog.result = 1;
        Message msg = dialog.handler.obtainMessage();
        dialog.handler.sendMessage(msg);
    }
}
