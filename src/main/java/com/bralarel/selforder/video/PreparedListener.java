/*
 * Prepared callback set on the player when the dialog is built; it does nothing, and PrepareThread
 * replaces it before each prepare.
 */
package com.bralarel.selforder.video;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoDialog owner;

    PreparedListener(VideoDialog videodialog) 
    {
        owner = videodialog;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer)
    {

    }
}
