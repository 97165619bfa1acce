package com.bralarel.selforder.pay;

import android.os.AsyncTask;
import android.os.Message;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.TextKeyResource;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;

/**
 * Undoes the QR payment. The server call runs in the background and the result is shown on the UI
 * thread.
 */
final class UndoPayTask extends AsyncTask<String, Void, Void>
{
  final UndoClickListener listener;
  /**
   * Stays false unless the server answers with code 1. An exception also leaves it false, with
   * message set to the network error text.
   */
  Boolean success = Boolean.valueOf(false);
  String message = "";

  UndoPayTask(UndoClickListener listener)
  {
    this.listener = listener;
  }

  private void undoPay()
  {
    try
    {
      JSONObjectEx request = this.listener.dialog.createRequest("WCUndoPay");
      request.put("BillID", this.listener.dialog.billId);
      WSResponse response = this.listener.dialog.sendRequest(request);
      if ((response != null) && (response.isSuccess()))
      {
        BaseResponse result = response.getBaseResponse();
        if (result.getCode() != 1)
          this.message = result.getDetail();
        else
          this.success = Boolean.valueOf(true);
      }
      else
      {
        this.message = TextKeyResource.keyToDefVal.get("netError");
      }
    }
    catch (Exception e)
    {
      // The exception is reported and onPostExecute shows the network error text.
      LogUtils.e(StackTraceToString.getExceptionTrace(e));
      this.message = TextKeyResource.keyToDefVal.get("netError");
    }
  }

  @Override
  protected final Void doInBackground(String[] params)
  {
    undoPay();
    return null;
  }

  @Override
  protected final void onPostExecute(Void result)
  {
    // On failure the QR dialog stays open, so the user can retry or keep waiting for payment.
    if (!this.success.booleanValue())
    {
      this.listener.dialog.showMessage(this.message);
      return;
    }
    this.listener.dialog.dismiss();
    // Unlike cancel and paid, undo keeps the owning dialog open and calls its refresh.
    this.listener.dialog.activity.refresh();
    this.listener.dialog.dismiss();
    this.listener.dialog.result = 0;
    if (this.listener.dialog.handler == null)
      return;
    Message msg = this.listener.dialog.handler.obtainMessage();
    this.listener.dialog.handler.sendMessage(msg);
  }
}
