/*
 * Does the blocking submit for an OrderSubmitTask. It stores owner.getResultMessage in the task,
 * sets finished, then sends what 100 with the message to the progress handler.
 */
package com.bralarel.selforder.activity;

import android.os.Message;

final class OrderSubmitThread extends Thread {
    final OrderSubmitTask task;

    OrderSubmitThread(final OrderSubmitTask task) {
        this.task = task;
    }

    public final void run() {
        this.task.resultMessage = this.task.owner.getResultMessage(this.task.request);
        // The message is assigned before the locked setFinished, so once the polling loop sees
        // finished it also sees resultMessage.
        this.task.setFinished(true);
        Message msg = new Message();
        msg.obj = this.task.resultMessage;
        msg.what = 100;
        this.task.progressHandler.sendMessage(msg);
    }
}
