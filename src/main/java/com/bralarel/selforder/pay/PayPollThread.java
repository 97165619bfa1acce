package com.bralarel.selforder.pay;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.JsonUtils;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;

final class PayPollThread extends Thread
{
  final QrPayDialog dialog;

  PayPollThread(QrPayDialog dialog)
  {
    this.dialog = dialog;
  }

  // Polls the server every 500 ms while the dialog is showing to see whether the bill was paid.
  @Override
  public final void run()
  {
    while (true)
    {
      try
      {
        sleep(500L);
        // Once the dialog is dismissed, the loop ends, so it stops hitting the
        // server.
        if (!this.dialog.isShowing())
          return;
        JSONObjectEx request = this.dialog.createRequest("CheckPay");
        request.put("BillID", this.dialog.billId);
        WSResponse response = this.dialog.sendRequest(request);
        if ((response == null) || (!response.isSuccess()))
          continue;
        BaseResponse result = response.getBaseResponse();
        if ((result.getCode() != 1) || 
          (!JsonUtils.getBooleanOrDefault(result, "HasClosed", false)))
          continue;
        // The finish steps run on the UI thread through onPostExecute. Polling then stops.
        new PayDoneTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
        return;
      }
      catch (InterruptedException e)
      {
        // An interrupt is reported and polling ends, so interrupting this thread stops
        // it.
        LogUtils.e(StackTraceToString.getExceptionTrace(e));
        return;
      }
    }
  }
}
