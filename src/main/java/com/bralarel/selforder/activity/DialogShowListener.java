/*
 * Pauses the activity's advertisement popup whenever a dialog using this listener is shown.
 */
package com.bralarel.selforder.activity;

import android.content.DialogInterface;

final class DialogShowListener
        implements DialogInterface.OnShowListener
{
    final MainActivity activity;

    DialogShowListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        activity.adPopup.pause();
    }
}
