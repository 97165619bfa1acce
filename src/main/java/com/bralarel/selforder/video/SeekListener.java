/*
 * Seeks the player when the user releases the seek bar; changes made while dragging are ignored.
 */
package com.bralarel.selforder.video;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener
{

    final VideoDialog owner;

    SeekListener(VideoDialog videodialog)
    {
        owner = videodialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    	// Maps bar progress back to milliseconds: for example, progress 25 of max 100 on a 120000
    	// ms clip gives 30000.
    	int pos = owner.seekBar.getProgress() * owner.mediaPlayer.getDuration() / owner.seekBar.getMax();
        owner.mediaPlayer.seekTo(pos);
    }
}
