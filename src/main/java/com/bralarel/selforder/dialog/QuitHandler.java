/*
 * Handler that throws a RuntimeException on any message, unwinding AmountDialog's nested
 * Looper.loop() so show() returns.
 */
package com.bralarel.selforder.dialog;

import android.os.Handler;
import android.os.Message;

final class QuitHandler extends Handler {
    final AmountDialog owner;

    QuitHandler(AmountDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        throw new RuntimeException();
    }
}
