/*
 * Runs the timed close of a TimedDialog in auto-dismiss mode. onPreExecute shows the dialog on the
 * UI thread, and doInBackground calls setTimestamp with durationMs off that thread. onPostExecute
 * then dismisses it on the UI thread, logging any exception.
 */
package com.bralarel.selforder.dialog;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

final class DismissTask extends AsyncTask<Object, Object, Object> {
    final TimedDialog owner;

    DismissTask(TimedDialog owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object... params) {
        owner.setTimestamp(owner.durationMs);
        return null;
    }

    @Override
    protected void onPostExecute(Object p) {
        try {
            owner.dismiss();
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
    }

    @Override
    protected void onPreExecute() {
        owner.showBase();
    }
}
