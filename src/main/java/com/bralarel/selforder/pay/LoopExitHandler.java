package com.bralarel.selforder.pay;

import android.os.Handler;
import android.os.Message;

/**
 * Any message ends the nested loop. Its contents are ignored.
 */
final class LoopExitHandler extends Handler
{
  final QrPayDialog dialog;

  LoopExitHandler(QrPayDialog dialog)
  {
    this.dialog = dialog;
  }

  // Throwing leaves the nested Looper.loop() started by the dialog.
  @Override
  public final void handleMessage(Message msg)
  {
    throw new RuntimeException();
  }
}
