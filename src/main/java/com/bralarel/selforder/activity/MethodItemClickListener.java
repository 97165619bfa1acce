/*
 * Handles a tap on one regular cooking method for the current record from getOrCreateCaiShiFaId.
 * If a non-hand-written row with this name already exists, the tap deletes it. Otherwise it adds
 * the method through several steps. It first checks the category's maximum selection count and
 * shows a timed message if that count is reached. If MulSelfAmount is set, it asks for a quantity.
 * It then removes conflicting methods of a single-choice group through removeConflicts, and
 * finally inserts a copy of the CaiPingZuoFa row.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dialog.AmountDialog;
import com.bralarel.selforder.dialog.TimedDialog;

import java.math.BigDecimal;
import java.util.List;

final class MethodItemClickListener extends OnClickListenerEx {
    final DishOrderView activity;
    /**
     * pid keys the CaiPingZuoFa row this listener stands for. The toggle query matches
     * ZuoFaInShiFa.Name against name, while the insert writes CaiPingZuoFaName, so the delete
     * branch finds the row only when the two agree.
     */
    private Integer pid;
    private String name;

    public MethodItemClickListener(DishOrderView activity,
                                   Integer pid,
                                   String name)
    {
        this.activity = activity;
        this.pid = pid;
        this.name = name;
    }

    /* Doubles single quotes so the value can be used inside an SQL literal. */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Proceeds only if the method's first non-null link, in the order LeiBie, CaiDaLei, CaiLei,
     * CaiP, points to a group whose BuKeDuoXuan is 1. It then deletes this record's rows whose
     * method, matched by name, is a different method in that same group, so only one choice of the
     * group remains.
     */
    private void removeConflicts(Integer pid, Integer dishPid) {
        /*
		 * 根据菜谱做法ID pid 查询做法数据
		 */
        String sql = "";
        sql += "SELECT   ZF.LeiBie\n";
        sql += "       , ZF.CaiDaLei\n";
        sql += "       , ZF.CaiLei\n";
        sql += "       , ZF.CaiP\n";
        sql += "FROM CaiPingZuoFa ZF\n";
        sql += "LEFT JOIN ZuoFaLeiBie ZFLB ON ZFLB.PID = ZF.LeiBie\n";
        sql += "LEFT JOIN CaiPingDaiLei CPDL ON CPDL.PID = ZF.CaiDaLei\n";
        sql += "LEFT JOIN CaiPingXiaoLei CPXL ON CPXL.PID = ZF.CaiLei\n";
        sql += "LEFT JOIN CaiPing CP ON CP.PID = ZF.CaiP\n";
        sql += String.format("WHERE ZF.PID = %d\n", pid);
        sql += "  AND CASE WHEN ZF.LeiBie IS NOT NULL THEN ZFLB.BuKeDuoXuan\n";
        sql += "\t\t\tWHEN ZF.CaiDaLei IS NOT NULL THEN CPDL.BuKeDuoXuan\n";
        sql += "\t\t\tWHEN ZF.CaiLei IS NOT NULL THEN CPXL.BuKeDuoXuan\n";
        sql += "\t\t\tWHEN ZF.CaiP IS NOT NULL THEN CP.BuKeDuoXuan\n";
        sql += "\t\t\tELSE 0\n";
        sql += "            END = 1\n";

        CursorEx record = this.activity.queryRow(sql);

        // No row means the group allows several choices, or the method has no link at all and hits
        // ELSE 0, so nothing is removed.
        if (record == null) return;

        sql = "";
        sql += "SELECT ZFSF.PID\n";
        sql += "FROM ZuoFaInShiFa ZFSF\n";
        sql += "INNER JOIN CaiPingZuoFa ZF ON ZF.CaiPingZuoFaName = ZFSF.Name\n";
        sql += String.format("WHERE ZF.PID <> %d\n", pid);
        sql += String.format("AND ZFSF.ShiFa = %d\n", dishPid);

        // This uses the same precedence as the CASE above. For example, a method with LeiBie null
        // and CaiDaLei 7 filters on ZF.CaiDaLei = 7.
        if (record.getInt(0) != null) {
            sql += String.format("AND ZF.LeiBie = %d\n", record.getInt(0));
        }
        else if (record.getInt(1) != null) {
            sql += String.format("AND ZF.CaiDaLei = %d\n", record.getInt(1));
        }
        else if (record.getInt(2) != null) {
            sql += String.format("AND ZF.CaiLei = %d\n", record.getInt(2));
        }
        else if (record.getInt(3) != null) {
            sql += String.format("AND ZF.CaiP = %d\n", record.getInt(3));
        }

        String listPids = null;

        List<CursorEx> locks = this.activity.queryList(sql);
        for (CursorEx lock : locks) {
            String nextPid = lock.getInt(0).toString();
            // This builds a comma list for the IN clause, so rows 5 and 9 give "5,9".
            listPids = listPids == null ? nextPid : listPids + "," + nextPid;
        }

        sql = "";
        sql += "DELETE FROM ZuoFaInShiFa\n";
        sql += String.format("WHERE PID IN(%s)\n", listPids);

        this.activity.execSql(sql);
    }
    @Override
    public final void onClickEx(View v) {

        String sql = "\n";
        sql += "SELECT COUNT(1)\n";
        sql += "FROM ZuoFaInShiFa zf\n";
        sql += "INNER JOIN CaiShiFa csf ON zf.Shifa = csf.PID\n";
        sql += String.format("WHERE csf.PID = %d\n", DishOrderView.getOrCreateCaiShiFaId(activity));
        // escapeSql turns chef's into chef''s. Hand-written rows are excluded, so a typed method
        // with the same name is not toggled here.
        sql += String.format("AND zf.[Name] = '%s' AND IsHandWrited <> 1", escapeSql(name));

        // Exactly one matching row counts as selected, and that row is removed.
        if (activity.queryRow(sql).getInt(0) == 1) {
            sql = "DELETE FROM ZuoFaInShiFa \n";
            sql += String.format("WHERE ShiFa = %d\n", DishOrderView.getOrCreateCaiShiFaId(activity));
            sql += String.format("AND [Name] = '%s' AND IsHandWrited <> 1", escapeSql(name));
            activity.execSql(sql);

            activity.refresh();
        }
        else {
            // finds the method category if its maximum selection count is already reached
            sql = "";
            // A null MaxAmount becomes 999999999, which acts as no limit. The subquery counts this
            // dish's chosen methods in category lx. A row returns only when that count has reached
            // the maximum, so with a maximum of 2 and 2 already chosen, it returns 2 and the
            // category name.
            sql += "SELECT IFNULL(mn.MaxAmount, 999999999)\n";
            sql += "     , lx.Name\n";
            sql += "FROM ZuoFaLeiBie lx\n";
            sql += "INNER JOIN CaiPingZuoFa zf ON zf.LeiBie = lx.PID\n";
            sql += "INNER JOIN MN_CaiAndZuoFaLeiBie mn ON mn.ZuoFaLeiBie = lx.PID\n";
            sql += "INNER JOIN CaiPing cp ON cp.PID = mn.CaiP\n";
            sql += "INNER JOIN XiaoFeiCaiPing xfcp ON xfcp.XiaFeiCaiPingID = cp.CaiPingID\n";
            sql += "INNER JOIN CaiShiFa csf ON csf.Cai = xfcp.PID\n";
            sql += "  WHERE (SELECT COUNT(1) \n";
            sql += "         FROM CaiShiFa csf\n";
            sql += "         INNER JOIN ZuoFaInShiFa zfsf ON zfsf.ShiFa = csf.PID\n";
            sql += "         INNER JOIN CaiPingZuoFa zf ON zf.CaiPingZuoFaName = zfsf.Name\n";
            sql += "         INNER JOIN ZuoFaLeiBie sub_lx ON sub_lx.PID = zf.LeiBie\n";
            sql += "         WHERE csf.Cai = xfcp.PID\n";
            sql += "               AND sub_lx.PID = lx.PID) >= IFNULL(mn.MaxAmount, 999999999)\n";
            sql += String.format("      AND zf.PID = %d\n", pid);
            sql += String.format("      AND csf.PID = %d\n", DishOrderView.getOrCreateCaiShiFaId(activity));

            // A null result means the limit is not reached. Otherwise the message is formatted
            // with the category name and maximum, and the click stops without changing anything.
            CursorEx record = activity.db.executeSqlRetObj(sql);
            boolean proceed;
            if (record == null) {
                proceed = true;
            } else {
                Integer count = record.getInt(0);
                String message = String.format("\u3010%s\u3011\u7c7b\u522b\u4e2d\u6700\u591a\u53ef\u9009\u3010%s\u3011\u4e2a\n\u8bf7\u53bb\u9664\u5176\u5b83\u518d\u9009\uff01\u8c22\u8c22",
                        record.getString(1), count);

                TimedDialog dialog = new TimedDialog(activity.getContext(), 2.0);
                dialog.setDuration(3000L);
                dialog.setMessage(message);
                dialog.show();

                proceed = false;
            }

            if (!proceed) return;

            BigDecimal mulAmount = BigDecimal.ZERO;

            sql = "SELECT MulSelfAmount\n" +
                    "FROM CaiPingZuoFa\n" +
                    String.format("WHERE PID = %d\n", pid);

            record = activity.queryRow(sql);

            // When MulSelfAmount is true, a quantity is asked for. Cancelling aborts before any
            // change, and an empty or zero quantity becomes 1. Without the flag, mulAmount stays
            // 0.
            if (record.getBoolean(0)) {

                AmountDialog dialog = new AmountDialog(activity.getContext());
                dialog.setTitleText(name);
                dialog.setDetail("\u6570\u91cf\uff1a");
                dialog.setAmount(BigDecimal.ZERO);
                dialog.show();

                if (!Boolean.TRUE.equals(dialog.isConfirmed())) return;

                mulAmount = dialog.getAmount();
                if (mulAmount == null || mulAmount.compareTo(BigDecimal.ZERO) == 0)
                    mulAmount = BigDecimal.ONE;
            }

            // Conflicts are removed before the insert. The PID <> filter also keeps this method's
            // own rows out of the deletion.
            removeConflicts(pid, DishOrderView.getOrCreateCaiShiFaId(activity));

            // This local pid shadows the field and holds the new key, getNextId plus 1. this.pid
            // in the WHERE below still selects the source CaiPingZuoFa row.
            int pid = activity.getNextId("ZuoFaInShiFa") + 1;
            sql = "INSERT INTO ZuoFaInShiFa\n";
            sql += "\t      ([Pid]\n";
            sql += "\t      ,[ID]\n";
            sql += "\t      ,[Name]\n";
            sql += "          ,JiaGe\n";
            sql += "          ,ShiFa\n";
            sql += "          ,SelfAmount\n";
            sql += "          ,Unit\n";
            sql += "          ,IsHandWrited)\n";
            sql += String.format("SELECT %d\n", pid);
            sql += "       ,CaiPingZuoFaID\n";
            sql += "       ,CaiPingZuoFaName\n";
            sql += "       ,zf.JiaGe\n";
            sql += String.format("       , %d sf\n", DishOrderView.getOrCreateCaiShiFaId(activity));
            // SelfAmount stores the chosen quantity: 3 typed gives 3, zero typed gives 1, and 0 is
            // stored when no quantity was asked for.
            sql += String.format("       , %s selfAmount\n", mulAmount.toString());
            sql += "       ,''\n";
            sql += "       ,0 handWrite\n";
            sql += "FROM CaiPingZuoFa zf\n";
            sql += String.format("WHERE zf.PID = %d\n", this.pid);

            activity.execSql(sql);

            // Totals for the new row are updated before refresh, so the view shows the added
            // price.
            activity.updateMethodItemTotals(pid);
            activity.refresh();
        }
    }
}
