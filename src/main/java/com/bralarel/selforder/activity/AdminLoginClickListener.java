package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;
import com.bralarel.selforder.admin.AdminLoginDialog;

final class AdminLoginClickListener extends ClickListener
{
    final MainActivity activity;

    AdminLoginClickListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view)
    {
        (new AdminLoginDialog(activity)).show();
    }
}
