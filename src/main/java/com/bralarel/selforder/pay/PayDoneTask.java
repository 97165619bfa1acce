/*
 * Runs the paid-bill finish steps on the UI thread once polling sees the bill closed. It closes
 * the QR dialog and the owning bill dialog and sets result to 1. If showAndWait made a handler, it
 * posts the message that ends the wait.
 */
package com.bralarel.selforder.pay;

import android.os.AsyncTask;
import android.os.Message;

final class PayDoneTask extends AsyncTask<String, Void, Void>
{
  final PayPollThread poller;

  PayDoneTask(PayPollThread poller)
  {
    this.poller = poller;
  }

  @Override
  protected final Void doInBackground(String[] params)
  {
    return null;
  }

  @Override
  protected final void onPostExecute(Void result)
  {
    this.poller.dialog.dismiss();
    this.poller.dialog.activity.dismiss();
    this.poller.dialog.dismiss();
    this.poller.dialog.result = 1;
    if (this.poller.dialog.handler == null)
      return;
    Message msg = this.poller.dialog.handler.obtainMessage();
    this.poller.dialog.handler.sendMessage(msg);
  }
}
