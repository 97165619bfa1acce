/*
 * Click handler that opens a new ExitLoginDialog for the activity on each click, called through
 * OnClickListenerEx.onClickEx.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.admin.ExitLoginDialog;

final class ExitLoginClickListener
        extends OnClickListenerEx
{
    final MainActivity activity;

    ExitLoginClickListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final void onClickEx(View view)
    {
        (new ExitLoginDialog(activity)).show();
    }
}
