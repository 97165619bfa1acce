/*
 * Click handler bound to one table id at construction; each click asks the activity to show the
 * bill view for that table.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class TableClickListener
        extends OnClickListenerEx
{
    final MainActivity activity;
    private String tableId;

    public TableClickListener(MainActivity mainActivity, String tableId)
    {
        activity = mainActivity;
        this.tableId = tableId;
    }

    @Override
    public final void onClickEx(View view)
    {
        activity.showBillViwe(tableId);
    }
}
