package com.bralarel.selforder.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * Created per call on the showing thread. Its throw unwinds the wait in showAndWait().
 */
final class CallWaiterHandler extends Handler {

    final CallWaiterDialog dialog;

    CallWaiterHandler(CallWaiterDialog dlg) {
        dialog = dlg;
    }

    // Ends the nested Looper.loop() started when the dialog is shown
    @Override
    public final void handleMessage(Message msg) {
        throw new RuntimeException();
    }
}
