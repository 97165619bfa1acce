/*
 * Asks for confirmation on the undo button. If the user confirms, it starts an UndoPayTask, which
 * sends the undo request off the UI thread and then handles the outcome.
 */
package com.bralarel.selforder.pay;

import android.os.AsyncTask;
import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class UndoClickListener extends OnClickListenerEx
{
  final QrPayDialog dialog;

  UndoClickListener(QrPayDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onClickEx(View view)
  {
    if (this.dialog.confirm("您确定要撤销支付吗？"))
      new UndoPayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
  }
}
