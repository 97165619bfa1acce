/*
 * Handler bound to the thread that calls show(), so the message dismiss() sends is dispatched
 * inside that thread's nested loop.
 */
package com.bralarel.selforder.dialog2;

import android.os.Handler;
import android.os.Message;

final class MessageLoopHandler extends Handler {
	
	final HandwrittenDishDialog dialog;

	MessageLoopHandler(final HandwrittenDishDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	// Throwing ends the nested Looper.loop() started in show().
	@Override
	public final void handleMessage(final Message message) {
		throw new RuntimeException();
	}
}
