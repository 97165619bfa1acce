/*
 * When the player reports the end of a clip, this marks progress tracking as stopped and moves the
 * dialog on to the next playlist entry.
 */
package com.bralarel.selforder.video;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoDialog owner;

	CompletionListener(VideoDialog videodialog) {
		owner = videodialog;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		owner.progressRunning = false;
		owner.playNext();
	}
}
