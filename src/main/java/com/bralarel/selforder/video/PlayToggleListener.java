/*
 * Toggles the dialog's player between paused and playing and swaps the button image to match,
 * using the same steps as VideoDialog.pause and resume.
 */
package com.bralarel.selforder.video;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

final class PlayToggleListener extends OnClickListenerEx {

    final VideoDialog owner;

    PlayToggleListener(VideoDialog videodialog)
    {
        owner = videodialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        if(owner.mediaPlayer.isPlaying())
        {
            owner.playButton.setBackgroundResource(R.drawable.movie_play_bt);
            owner.mediaPlayer.pause();
            // The saved position is what replay passes as the offset when the surface is created
            // again.
            owner.savedPosition = owner.mediaPlayer.getCurrentPosition();
        } else
        {
            // A new updater thread starts only when the loop has stopped, so this path never adds
            // a second rescheduling loop.
            if(!owner.progressRunning)
            {
                owner.progressRunning = true;
                Thread thread = new Thread(owner.progressUpdater);
                thread.start();
            }
            owner.mediaPlayer.start();
            owner.playButton.setBackgroundResource(R.drawable.movie_stop_bt);
        }
    }
}
