/*
 * Submits an order request while showing a progress dialog. onPreExecute shows a ProgressDialog
 * and keeps its handler. doInBackground starts an OrderSubmitThread to do the blocking submit,
 * then polls every 100 ms, posting progress values until that thread sets finished. onPostExecute
 * reports the outcome to the callback and shows a result dialog.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.selforder.base.BaseDialog;
import com.bralarel.selforder.dialog.ProgressDialog;
import com.bralarel.selforder.dialog.TimedDialog;
import com.bralarel.selforder.theme.UiScale;

final class OrderSubmitTask extends AsyncTask {
    final com.bralarel.lib.common.JSONObjectEx request;
    final Handler callback;
    final OrderBillDialog owner;
    private Boolean finished;
    /**
     * Guards finished, which the submit thread writes and the polling loop reads.
     */
    private Object lock;
    /**
     * Written by OrderSubmitThread before it sets finished, and read in onPostExecute.
     */
    String resultMessage;
    Handler progressHandler;

    OrderSubmitTask(final OrderBillDialog owner, final Handler successHandler, final com.bralarel.lib.common.JSONObjectEx request) {
        this.finished = false;
        this.lock = new Object();
        this.owner = owner;
        this.callback = successHandler;
        this.request = request;
    }

    private String runSubmitWithProgress() {
        try {
            (new OrderSubmitThread(this)).start();
            int progress = 0;

            while (true) {
                if (this.getFinished()) {
                    break;
                }

                Message msg = new Message();
                msg.what = progress;
                msg.obj = "正在送单，请您稍候！";
                this.progressHandler.sendMessage(msg);
                // Progress steps 0, 2, … 94 and then wraps to 0; with the 100 ms sleep, one cycle
                // takes about 4.8 s.
                progress += 2;
                if (progress >= 95) {
                    progress = 0;
                }

                // An exception, including an interruption of this sleep, ends the loop in the
                // catch and is logged.
                Thread.sleep(100L);
            }
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }

        // The result is always null, so the callback message below carries a null obj.
        return null;
    }

    private Boolean getFinished() {
        synchronized (this.lock) {
            return this.finished;
        }
    }

    public final void setFinished(final Boolean finished) {
        synchronized (this.lock) {
            this.finished = finished;
        }
    }

    protected final Object doInBackground(Object[] params) {
        return this.runSubmitWithProgress();
    }

    protected final void onPostExecute(Object result) {
        String s = (String) result;
        if (this.callback != null) {
            Message msg = new Message();
            // Success is decided by reference identity with BaseDialog.successText, so
            // getResultMessage must return that very constant for what = 1.
            if (this.resultMessage == BaseDialog.successText) {
                msg.what = 1;
            } else {
                msg.what = 0;
            }

            msg.obj = s;
            this.callback.sendMessage(msg);
        }

        if (this.resultMessage == BaseDialog.successText) {
            // The foods under "CUR_BILL_NAME" are cleared and the owner refreshed before the
            // 3-second, auto-dismissing success dialog is shown.
            this.owner.db.clearAllFoods("CUR_BILL_NAME");
            this.owner.refresh();
            TimedDialog dialog = new TimedDialog(this.owner.getContext());
            dialog.useAlertColor();
            dialog.setAutoDismiss(true);
            dialog.setDuration(3000L);
            dialog.setTextSize(UiScale.uiSize3 + 10);
            dialog.setMessage("点菜成功！");
            dialog.show();
        } else {
            // Insufficient balance also clears the current bill name and reloads the bill, like
            // success, but the message stays in a non-cancellable dialog.
            if (this.resultMessage.equals("余额不足，请充值！")) {
                this.owner.db.clearAllFoods("CUR_BILL_NAME");
                this.owner.refresh();
            }

            TimedDialog dialog = new TimedDialog(this.owner.getContext());
            dialog.setAutoDismiss(false);
            dialog.setTextSize(UiScale.uiSize3 + 10);
            dialog.setMessage(this.resultMessage);
            dialog.show();
        }
    }

    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so progressHandler is set before the loop
        // and the submit thread use it.
        ProgressDialog dialog = new ProgressDialog(this.owner.getContext());
        this.progressHandler = dialog.getHandler();
        dialog.show();
    }
}
