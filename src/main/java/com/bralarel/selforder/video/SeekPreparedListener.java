/*
 * Runs once a clip is prepared: it hides the spinner, play button, playlist and controls, starts
 * the player, seeks to the given offset and launches the progress updater.
 */
package com.bralarel.selforder.video;

import android.view.View;
import android.media.MediaPlayer;
import android.util.Log;

final class SeekPreparedListener implements MediaPlayer.OnPreparedListener
{

	final VideoDialog owner;
	int pos;

	public SeekPreparedListener(VideoDialog videodialog, int i)
	{
		owner = videodialog;
		pos = i;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer)
	{
		owner.progressBar.setVisibility(View.GONE);
		owner.playButton.setVisibility(View.GONE);
		owner.listLayout.setVisibility(View.GONE);
		owner.controlLayout.setVisibility(View.GONE);
		// The play button stays disabled from creation until the first clip has prepared.
		owner.playButton.setEnabled(true);
		owner.controlsVisible = false;
		if (owner.mediaPlayer != null)
		{
			owner.mediaPlayer.start();
			// An offset of 0 means play from the start, so no seek is made.
			if(pos > 0)
			{
				Log.i("hck", "seekTo " );
				owner.mediaPlayer.seekTo(pos);
			}
			Thread thread = new Thread(owner.progressUpdater);
			thread.start();
		}
	}
}
