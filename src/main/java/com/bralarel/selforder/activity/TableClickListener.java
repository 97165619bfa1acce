package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

final class TableClickListener
        extends ClickListener
{
    final MainActivity activity;
    private String tableId;

    public TableClickListener(MainActivity mainActivity, String tableId)
    {
        activity = mainActivity;
        this.tableId = tableId;
    }

    @Override
    public final void onClick(View view)
    {
        activity.showBill(tableId);
    }
}
