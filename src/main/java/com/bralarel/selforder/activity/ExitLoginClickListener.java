package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;
import com.bralarel.selforder.admin.ExitLoginDialog;

final class ExitLoginClickListener
        extends ClickListener
{
    final MainActivity activity;

    ExitLoginClickListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view)
    {
        (new ExitLoginDialog(activity)).show();
    }
}
