/*
 * Handler created by PasswordDialog.show(). Any message makes it throw a RuntimeException, which
 * show() catches to leave its nested loop once dismiss() has posted.
 */
package com.bralarel.selforder.dialog;

import android.os.Handler;
import android.os.Message;

final class PasswordDialogHandler extends Handler {

    final PasswordDialog dialog;

    PasswordDialogHandler(PasswordDialog dlg) {
        dialog = dlg;
    }

    // Ends the nested Looper.loop() started in show()
    @Override
    public final void handleMessage(Message msg) {
        throw new RuntimeException();
    }
}
