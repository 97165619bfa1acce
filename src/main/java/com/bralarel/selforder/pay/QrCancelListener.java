package com.bralarel.selforder.pay;

import android.os.Message;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class QrCancelListener extends OnClickListenerEx
{
  final QrPayDialog dialog;

  QrCancelListener(QrPayDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Closes both this dialog and the owning dialog, then ends the wait with result 0.
   */
  @Override
  public final void onClickEx(View view)
  {
    this.dialog.dismiss();
    this.dialog.activity.dismiss();
    this.dialog.dismiss();
    this.dialog.result = 0;
    // If the dialog was shown without showAndWait, there is no loop to end.
    if (this.dialog.handler == null)
      return;
    Message msg = this.dialog.handler.obtainMessage();
    this.dialog.handler.sendMessage(msg);
  }
}
