/*
 * Timed dialog whose show() returns only after the dialog is dismissed. show() creates a
 * BlockingDialogHandler and runs a nested Looper.loop(), and dismiss() posts one message to that
 * handler, whose throw ends the loop.
 */
package com.bralarel.selforder.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class BlockingDialog extends TimedDialog {

    private Handler handler;

    public BlockingDialog(Context context) {
        super(context);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        if (handler != null) {
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
            // Cleared so a second dismiss() posts nothing.
            handler = null;
        }
    }

    @Override
    public final void show() {
        // The handler and Looper.loop() both bind to the calling thread's looper, so show() must
        // run on a thread that has one.
        handler = new BlockingDialogHandler(this);
        super.show();
        // Blocks in a nested message loop until dismiss() makes the handler throw
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
    }
}
