/*
 * Buffering-progress callback for the dialog's player; it keeps a reference to the dialog but
 * ignores every update.
 */
package com.bralarel.selforder.video;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	final VideoDialog owner;

	BufferingListener(VideoDialog videodialog) {
		owner = videodialog;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
	}
}
