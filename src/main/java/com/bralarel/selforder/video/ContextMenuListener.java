/*
 * Context-menu listener for the playlist view; it stores the dialog but adds no entries to the
 * menu it is given.
 */
package com.bralarel.selforder.video;

import android.view.ContextMenu;
import android.view.View;

final class ContextMenuListener implements android.view.View.OnCreateContextMenuListener
{
    final VideoDialog owner;
    ContextMenuListener(VideoDialog videodialog)
    {
        owner = videodialog;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
    }
}
