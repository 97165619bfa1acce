package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * Deletes every ordered item once confirm returns true, then reloads so the list and total update.
 */
public final class DeleteAllListener extends OnClickListenerEx
{

    final BillDialog dialog;

    protected DeleteAllListener(BillDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClickEx(View view)
    {
        String text = dialog.lookupString("ShiFouCanShuAllCai", "是否确定删除所有菜品");
        boolean ok = dialog.confirm(text);
        if (ok)
        {
            // 删除所有已经点的菜品
            dialog.db.clearAllFoods("CUR_BILL_NAME");
            // 刷新一下
            dialog.refresh();
        }
    }
}
