/*
 * Toggles the hand-written cooking method on the record whose id comes from
 * DishOrderView.getOrCreateCaiShiFaId. If ZuoFaInShiFa already holds hand-written rows for that
 * id, a click deletes them. Otherwise it opens a HandwrittenDishDialog and inserts one row built
 * from the typed name and price. Both branches finish by recomputing totals through the owning
 * DishOrderView and refreshing it, so the view matches the table.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dialog2.HandwrittenDishDialog;

import java.math.BigDecimal;

final class HandWriteClickListener extends OnClickListenerEx {
    final DishOrderView activity;

    private HandWriteClickListener(DishOrderView activity) {
        this.activity = activity;
    }

    HandWriteClickListener(DishOrderView activity, byte marker) {
        this(activity);
    }

    /*
     * Removes the hand-written method of the dish if one exists,
     * otherwise asks for a new one and inserts it.
     */
    @Override
    public final void onClickEx(View v) {

        String sql = "\n";
        sql += "SELECT COUNT(1)\n";
        sql += "FROM ZuoFaInShiFa zf\n";
        // The count only includes rows flagged IsHandWrited = 1 under this id, so ordinary method
        // rows never decide which branch runs.
        sql += String.format("WHERE zf.Shifa = %d AND IsHandWrited = 1\n", DishOrderView.getOrCreateCaiShiFaId(activity));

        if (activity.queryRow(sql).getInt(0) != 0) {
            sql = "DELETE FROM ZuoFaInShiFa \n" +
                    String.format("WHERE ShiFa = %d AND IsHandWrited = 1\n", DishOrderView.getOrCreateCaiShiFaId(activity));
            activity.db.executeUpdateSql(sql);
            // Totals are recomputed after the delete and before refresh, so the redrawn view reads
            // the updated figures.
            activity.updateMethodTotals(DishOrderView.getOrCreateCaiShiFaId(activity));
            activity.refresh();
        }
        else {
            HandwrittenDishDialog dialog = new HandwrittenDishDialog(activity.getContext());
            dialog.setDishName("");
            dialog.setPrice(BigDecimal.ZERO);
            dialog.setTitleText("\u624b\u5199\u505a\u6cd5");
            dialog.setPriceLabelText("\u505a\u6cd5\u4ef7\u683c\uff1a");
            dialog.setNameLabelText("\u505a\u6cd5\u540d\u79f0\uff1a");
            dialog.setNameEnabled(true);
            // The name is typed freely with the keypad off, and the price starts at zero.
            dialog.setKeypadEnabled(false);
            dialog.show();

            // Nothing is inserted unless isConfirmed() returns true.
            if (!Boolean.TRUE.equals(dialog.isConfirmed())) return;

            String result = dialog.getDishName();
            BigDecimal price = dialog.getPrice();

            // The new key is one above what getNextId returns for the table, so 41 gives 42. The
            // same value later goes to updateMethodItemTotals.
            int pid = activity.getNextId("ZuoFaInShiFa") + 1;
            sql = "INSERT INTO ZuoFaInShiFa\n";
            sql += "\t      ([Pid]\n";
            sql += "\t      ,[Name]\n";
            sql += "          ,JiaGe\n";
            sql += "          ,ShiFa\n";
            sql += "          ,SelfAmount\n";
            sql += "          ,Unit\n";
            sql += "          ,IsHandWrited)\n";
            sql += String.format("SELECT %d\n", pid);
            // single quotes in the typed name are doubled for the SQL literal
            sql += String.format("       ,'%s'\n", result == null ? null : result.replace("'", "''"));
            // The price goes in unquoted as a numeric literal, such as 12.50. Unit is an empty
            // string, SelfAmount is 0, and IsHandWrited 1 marks the row so the delete branch finds
            // it on the next click.
            sql += String.format("       ,%s\n", price.toString());
            sql += String.format("       , %d sf\n", DishOrderView.getOrCreateCaiShiFaId(activity));
            sql += "       , 0 selfAmount\n";
            sql += "       ,''\n";
            sql += "       ,1 handWrite\n";

            activity.execSql(sql);

            activity.updateMethodItemTotals(pid);
            activity.refresh();
        }
    }
}
