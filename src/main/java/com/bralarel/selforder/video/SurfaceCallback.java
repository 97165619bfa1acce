/*
 * Ties playback to the surface's lifetime. When the surface is created, it restores the default
 * background and calls replay, which starts currentPath at the saved position. When the surface is
 * destroyed, it calls pause, which saves the position.
 */
package com.bralarel.selforder.video;

import android.view.SurfaceHolder;

import com.bralarel.selforder.R;

final class SurfaceCallback implements android.view.SurfaceHolder.Callback {

    final VideoDialog owner;

    private SurfaceCallback(VideoDialog videodialog)
    {
        owner = videodialog;
    }

    SurfaceCallback(VideoDialog videodialog, byte byte0)
    {
        this(videodialog);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        owner.surfaceView.setBackgroundResource(R.drawable.mainframe_def_ad);
        owner.replay();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        owner.pause();
    }
}
