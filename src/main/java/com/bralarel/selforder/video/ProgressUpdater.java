/*
 * Runnable that sends one empty message so the handler refreshes the seek bar, then reposts itself
 * on that handler while progressRunning is true.
 */
package com.bralarel.selforder.video;

import android.os.Message;

final class ProgressUpdater
		implements Runnable {

	final VideoDialog owner;

	ProgressUpdater(VideoDialog videodialog)
	{
		owner = videodialog;
	}

	@Override
	public final void run()
	{
		Message message = Message.obtain();
		owner.progressHandler.sendMessage(message);
		// Reschedules itself every second while playback progress is tracked
		if (owner.progressRunning)
		{
			owner.progressHandler.postDelayed(owner.progressUpdater, 1000L);
		}
	}
}
