/*
 * Throws a plain RuntimeException for any message it receives, and BlockingDialog.show() catches
 * it so its blocking call returns once the dialog is dismissed.
 */
package com.bralarel.selforder.dialog;

import android.os.Handler;
import android.os.Message;

final class BlockingDialogHandler extends Handler {

    final BlockingDialog dialog;

    BlockingDialogHandler(BlockingDialog dlg) {
        dialog = dlg;
    }

    // Ends the nested Looper.loop() started in show()
    @Override
    public final void handleMessage(Message msg) {
        throw new RuntimeException();
    }
}
