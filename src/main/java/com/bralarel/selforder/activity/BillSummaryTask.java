/*
 * Queries on a background thread for one row holding the count of XiaoFeiCaiPing rows and the sum
 * of ShiPinFei plus JiaGongFei, keeping it in the result field. On the main thread it adds the
 * owner's pendingDishCount and pendingAmount and writes the summary into summaryView, or clears
 * the summary when no row was obtained.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.spring.SpringEx.CursorEx;

import java.text.NumberFormat;

/**
 * 显示菜品合计（总金额和总数量）。
 */
final class BillSummaryTask extends AsyncTask {
    /**
     * 这次点单的菜品数量和金额
     */
    CursorEx result;
    final CheckoutDialog owner;

    BillSummaryTask(CheckoutDialog owner) {
        super();
        this.owner = owner;
    }

    /**
     * 查询菜品数量和金额
     * @return 总是 null
     */
    private String queryItems() {
        try {
            String query = "";
            query += "SELECT COUNT(1) count\n";
            query += "       ,SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
            query += "FROM XiaoFeiCaiPing xfcp\n";
            result = owner.queryRow(query);
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
        return null;
    }

    // In background thread
    @Override
    protected final Object doInBackground(Object[] params) {
        return queryItems();
    }

    // In main thread
    @Override
    protected final void onPostExecute(Object params) {
        if (result == null) {
            owner.summaryView.setText("");
        } else {
            Integer count = result.getInt(0).intValue() + owner.pendingDishCount;
            Double amount = result.getDouble(1) + owner.pendingAmount.doubleValue();
            // The amount is formatted with the default locale's currency format and a literal .00
            // is removed, so 12.00 shows as, for example, ¥12 while 12.50 keeps its cents.
            String costText = NumberFormat.getCurrencyInstance().format(amount).replace(".00", "");
            owner.summaryView.setText(String.format("%s个菜品，共%s元", count, costText));
        }
    }
}
