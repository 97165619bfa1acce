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

  UndoPayTask(UndoClickListener paramUndoClickListener)
  {
    this.listener = paramUndoClickListener;
  }

  private void undoPay()
  {
    try
    {
      JSONObjectEx localRequestData = this.listener.dialog.createRequest("WCUndoPay");
      localRequestData.put("BillID", this.listener.dialog.billId);
      WSResponse localResponse = this.listener.dialog.sendRequest(localRequestData);
      if ((localResponse != null) && (localResponse.isSuccess()))
      {
        BaseResponse localResultData = localResponse.getBaseResponse();
        if (localResultData.getCode() != 1)
          this.message = localResultData.getDetail();
        else
          this.success = Boolean.valueOf(true);
      }
      else
      {
        this.message = TextKeyResource.keyToDefVal.get("netError");
      }
    }
    catch (Exception localException)
    {
      // The exception is reported and onPostExecute shows the network error text.
      LogUtils.e(StackTraceToString.getExceptionTrace(localException));
      this.message = TextKeyResource.keyToDefVal.get("netError");
    }
  }

  @Override
  protected final Void doInBackground(String[] paramArrayOfString)
  {
    undoPay();
    return null;
  }

  @Override
  protected final void onPostExecute(Void paramVoid)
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
    Message localMessage = this.listener.dialog.handler.obtainMessage();
    this.listener.dialog.handler.sendMessage(localMessage);
  }
}
