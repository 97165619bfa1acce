/*
 * Handles each progress message by moving the seek bar to the player's position, scaled to the
 * bar's maximum.
 */
package com.bralarel.selforder.video;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler
{

	final VideoDialog owner;

	ProgressHandler(VideoDialog videodialog)
	{
		owner = videodialog;
	}

	@Override
	public final void handleMessage(Message message)
	{
		if (owner.mediaPlayer == null) {
			// A released player stops the progress loop.
			owner.progressRunning = false;
		} else if (owner.mediaPlayer.isPlaying()) {
			owner.progressRunning = true;
			int i = owner.mediaPlayer.getCurrentPosition();
			int j = owner.mediaPlayer.getDuration();
			int k = owner.seekBar.getMax();
			// Example: at 30000 ms of 120000 ms with max 100, progress is 30000*100/120000 = 25.
			owner.seekBar.setProgress(i * k / j);
		}
	}
}
