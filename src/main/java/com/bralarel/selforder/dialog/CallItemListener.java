/*
 * Button for one call message: it stores its text as the selected item, closes the dialog, sets
 * result 1 and posts to the handler so showAndWait() returns 1.
 */
package com.bralarel.selforder.dialog;

import android.os.Message;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CallItemListener extends OnClickListenerEx {

    /**
     * Text of the call message this button stands for, handed to the dialog as the selection.
     */
    private String item;
    final CallWaiterDialog dialog;

    public CallItemListener(CallWaiterDialog dlg, String name) {
        dialog = dlg;
        item = "";
        item = name;
    }

    @Override
    public final void onClickEx(View v) {
        dialog.setSelectedItem(item);
        dialog.dismiss();
        dialog.result = 1;
        Message msg = dialog.handler.obtainMessage();
        dialog.handler.sendMessage(msg);
    }
}
