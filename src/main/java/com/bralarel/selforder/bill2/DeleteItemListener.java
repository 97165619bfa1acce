/*
 * Handles a tap on a row's delete flag. It highlights the tapped row, decides whether the delete
 * targets this row or a set meal, asks for confirmation, deletes by itemId through the dialog's db
 * and reloads the bill. Rows are linked through the shared rows list, where a child's parentItemId
 * equals its parent's itemId and both must have the same statusCode.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.R;

import java.util.Objects;

// 这个listener是绑定到this.flagView上面去的。

final class DeleteItemListener extends OnClickListenerEx
{
    // 将当前BillItemView对象作为参数传入
    final  BillItemView row;
    DeleteItemListener(BillItemView row)
    {
        this.row = row;
    }

    @Override
    public final void onClickEx(View view)
    {
        int iRow;
        // 当前菜品设为选中的背景，其他菜品设置成为默认的背景色
        for(iRow = 0; iRow < row.rows.size(); iRow ++)
        {
            final BillItemView row2 = (BillItemView) row.rows.get(iRow);
            if (row2.hashCode() == row.hashCode()){
                row2.setBackgroundResource(R.drawable.bill_mgr_food_selected);
            }
            else {
                // 设置成为默认的背景色
                row2.setBackgroundDrawable(null);
            }
        }
        BillItemView removeRow = row;
        boolean bol = false;
        // A top-level row with at least one child of the same status gets the set-meal prompt. For
        // example, a row with itemId 7 and a child whose parentItemId is 7 does. Without a child,
        // removeRow is cleared so the plain dish prompt is used.
        if (row.parentItemId == null){
            for(iRow = 0; iRow < row.rows.size(); iRow ++)
            {
                final BillItemView row2 = (BillItemView) row.rows.get(iRow);
                if (Objects.equals(row.statusCode, row2.statusCode)){
                    if (Objects.equals(row2.parentItemId, row.itemId)){
                        bol = true;
                        break;
                    }
                }
            }
            if (!bol){
                removeRow = null;
            }
        } else {
            // A child row redirects the delete to its parent. If no parent matches, removeRow
            // stays this row but the set-meal prompt is still chosen.
            for(iRow = 0; iRow < row.rows.size(); iRow ++)
            {
                final BillItemView row2 = (BillItemView) row.rows.get(iRow);
                if (Objects.equals(row.statusCode, row2.statusCode)){
                    if (Objects.equals(row2.itemId, row.parentItemId)){
                        removeRow = row2;
                        break;
                    }
                }
            }
        }
        String confirmText;
        if (removeRow != null){
            confirmText = row.dialog.lookupString("ShiFouCanShuCai", "是否确定删除套餐[%s]");
        } else {
            removeRow = row;
            confirmText = row.dialog.lookupString("ShiFouCanShuCai", "是否确定删除菜品[%s]");
        }
        confirmText = String.format(confirmText, removeRow.itemName);
        bol = row.dialog.confirm(confirmText);
        if (bol){
            // Only one itemId is passed, and refresh then reloads the list so the removed entries
            // disappear.
            row.dialog.db.delFoods(removeRow.itemId);
            row.dialog.refresh();
        }
    }

}
