/*
 * Closes the video dialog, then calls setNeedReflash(true) on the owning main activity so it can
 * refresh after the dialog goes away.
 */
package com.bralarel.selforder.video;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

public final class BackClickListener extends OnClickListenerEx {

    final VideoDialog owner;

    protected BackClickListener(VideoDialog videodialog)
    {
        owner = videodialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        owner.dismiss();
        owner.mainActivity.setNeedReflash(Boolean.valueOf(true));
    }
}
