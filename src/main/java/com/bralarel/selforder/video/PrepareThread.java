/*
 * Background thread that resets the dialog's shared player, loads the path captured at
 * construction, attaches the surface and prepares synchronously. The seek offset goes to a
 * SeekPreparedListener, which starts playback once preparation completes. If any step throws, it
 * posts to the UI handler to hide the spinner and show a message that the file cannot be played.
 */
package com.bralarel.selforder.video;

import android.os.Message;
import android.util.Log;
import android.view.View;

final class PrepareThread extends Thread {

    final VideoDialog owner;
    int seekPosition;
    final String path;

    public PrepareThread(VideoDialog videodialog, int i)
    {
        seekPosition = 0;
        owner = videodialog;
        seekPosition = i;
        // The path is copied when the thread is built, so a later change to currentPath does not
        // affect this run.
        path = videodialog.currentPath;
    }

    @Override
    public final void run()
    {
        Message message = Message.obtain();
        // One run at a time uses the player, each with the path it was started for.
        synchronized (owner)
        {
        try
        {
            owner.mediaPlayer.reset();
            owner.mediaPlayer.setDataSource(path);
            owner.mediaPlayer.setDisplay(owner.surfaceView.getHolder());
            owner.mediaPlayer.setOnPreparedListener(new SeekPreparedListener(owner, seekPosition));
            owner.mediaPlayer.prepare();
        }
        catch(Exception exception)
        {
            message.what = 2;
            Log.e("hck", exception.toString());
            // The UI changes are posted to the dialog's handler because this code runs off the
            // main thread.
            owner.progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    owner.progressBar.setVisibility(View.GONE);
                    owner.showMessage("视频文件无法播放");
                }
            });
        }
        }
        super.run();
    }
}
