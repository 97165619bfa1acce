/*
 * Click handler that opens a new AdminLoginDialog for the activity on each click, called through
 * OnClickListenerEx.onClickEx.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.admin.AdminLoginDialog;

final class AdminLoginClickListener extends OnClickListenerEx
{
    final MainActivity activity;

    AdminLoginClickListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final void onClickEx(View view)
    {
        (new AdminLoginDialog(activity)).show();
    }
}
