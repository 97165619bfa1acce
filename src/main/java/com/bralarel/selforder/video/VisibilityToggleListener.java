/*
 * Tapping the video toggles the overlay. If it is shown, the play button, controls and playlist
 * are hidden; otherwise they are shown again, the surface is kept visible and stretched to fill
 * its parent, and controlsVisible records the current state.
 */
package com.bralarel.selforder.video;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class VisibilityToggleListener extends OnClickListenerEx {

    final VideoDialog owner;

    VisibilityToggleListener(VideoDialog videodialog)
    {
        owner = videodialog;
    }

    @Override
    public final void onClickEx(View view) {
        if(owner.controlsVisible)
        {
            owner.playButton.setVisibility(View.GONE);
            owner.controlLayout.setVisibility(View.GONE);
            owner.listLayout.setVisibility(View.GONE);
            owner.controlsVisible = false;
        } else
        {
            owner.controlLayout.setVisibility(View.VISIBLE);
            owner.playButton.setVisibility(View.VISIBLE);
            owner.surfaceView.setVisibility(View.VISIBLE);
            owner.listLayout.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams layoutparams = owner.surfaceView.getLayoutParams();
            // -1 is MATCH_PARENT, so the surface fills its parent in both directions.
            layoutparams.height = -1;
            layoutparams.width = -1;
            owner.surfaceView.setLayoutParams(layoutparams);
            owner.controlsVisible = true;
        }
    }
}
