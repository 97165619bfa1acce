/*
 * Loads the current bill on a background thread, then rebuilds the bill list on the UI thread.
 * doInBackground runs queryBills, which reads every XiaoFeiCaiPing row ordered by order time into
 * itemData, sums the jinE column into totalAmount and looks up the table name. queryBills returns
 * null on success or the exception text on failure. onPostExecute then writes the status and total
 * into the dialog and lays out one BillItemView per row into listContainer. Each refresh creates a
 * new task, so these fields start empty every time.
 */
package com.bralarel.selforder.bill2;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

final class BillLoadTask extends AsyncTask
{

    /**
     * The sum of column 4 over all rows, child rows included.
     */
    BigDecimal totalAmount = BigDecimal.ZERO;
    String tableId;
    String tableName;
    /**
     * Holds one Object[] per query row. onPostExecute reads back indexes 1 to 10 and 12: name,
     * ZuoFa, the fixed status, DianCaiShuLiang, DanWei, amount, PID, XiaFeiCaiPingID, JiaGe,
     * MainCai and name2.
     */
    List itemData = new Vector<>();
    /**
     * Filled in onPostExecute and given to every BillItemView as its shared rows list.
     */
    List itemViews = new Vector<>();
    // 将弹出框作为构造函数的参数传入
    final BillDialog dialog;

    BillLoadTask(BillDialog dialog)
    {
        this.dialog = dialog;
    }

    // 查询用户已经点的菜和桌位名称
    private String queryBills()
    {
        String sql;
        try
        {
            sql = "";
            sql += "SELECT xfcp.XiaFeiCaiPingName\n";
            sql += "       ,xfcp.ZuoFa\n";
            sql += "       ,xfcp.DianCaiShuLiang\n";
            sql += "       ,xfcp.DanWei\n";
            sql += "       ,(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
            sql += "       ,xfcp.PID\n";
            sql += "       ,xfcp.XiaFeiCaiPingID\n";
            sql += "       ,xfcp.JiaGe\n";
            sql += "       ,xfcp.MainCai\n";
            sql += "       ,IFNULL(xfcp.SCZhuangTai,'') jq\n";
            sql += "       ,IFNULL(xfcp.ZengSong,0) zs\n";
            sql += "       ,xfcp.XiaFeiCaiPingName2 name2\n";
            sql += "       ,xfcp.XiaFeiCaiPingName3 name3\n";
            sql += "       ,xfcp.DanWei dw2\n";
            sql += "       ,xfcp.DanWei dw3\n";
            sql += "       ,strftime('%H:%M:%S', xfcp.DianCaiShiJian) DianCaiShiJian\n";
            sql += "FROM XiaoFeiCaiPing xfcp\n";
            sql += "ORDER BY xfcp.DianCaiShiJian\n";
            // Any exception from here through the table lookup is caught below and becomes a
            // failure result.
            List dbRows = dialog.queryList(sql);
            for(int irow = 0; irow < dbRows.size(); irow ++)
            {
                // 从查询中得到菜品的值
                CursorEx rowItem = (CursorEx) dbRows.get(irow);
                String itemName = rowItem.getString(0);
                String method = rowItem.getString(1);
                BigDecimal unitPrice = rowItem.getBigDecimal(2);
                String unitName = rowItem.getString(3);
                BigDecimal amount = rowItem.getBigDecimal(4);
                Integer itemId = rowItem.getInt(5);
                String snEx = rowItem.getString(6);
                BigDecimal extraFee = rowItem.getBigDecimal(7);
                //父主菜具有父菜品编号
                Integer parentId = rowItem.getInt(8);
                // Column 10 (ZengSong, defaulting to 0) adds the gift suffix before the JQ check.
                // With the default texts, a gifted JQ item named X reads "X(赠)(叫起)".
                boolean zs = rowItem.getBoolean(10);
                if (zs){
                    itemName += dialog.lookupString("BillMgrDlg.z", "(赠)");
                }
                String jq = rowItem.getString(9);
                if ("JQ".equals(jq)){
                    itemName += dialog.lookupString("BillMgrDlg.jq", "(叫起)");
                }
                String name2 = rowItem.getString(11);
                String name3 = rowItem.getString(12);
                String unit2 = rowItem.getString(13);
                String unit3 = rowItem.getString(14);
                String orderTime = rowItem.getString(15);
                // Index 2 is fixed at 0, which BillItemView turns into the delete flag. Display
                // numbering is recomputed in onPostExecute.
                Object[] rowData = new Object[]{irow + 1, itemName, 0, method, unitPrice, unitName, amount, itemId, snEx, extraFee, parentId,
                        orderTime, name2, name3, unit2, unit3};
                itemData.add(rowData);
                // BigDecimal is immutable and add returns a new value, so the result must be
                // reassigned.
                totalAmount = totalAmount.add(amount);
            }
            // The table ID comes from the app config key CUR_TBL_ID, with "101" passed as the
            // default.
            tableId = dialog.db.getAppCfgPara("CUR_TBL_ID", "101");
            sql = "";
            sql += "SELECT ZuoTaiName\n";
            sql += "FROM ZuoTai\n";
            // Single quotes are doubled so the ID stays inside the SQL literal; for example, A'1
            // becomes 'A''1'.
            sql += String.format("WHERE ZuoTaiID = '%s'\n", tableId == null ? null : tableId.replace("'", "''"));
            CursorEx rowTable = dialog.db.executeSqlRetObj(sql);
            // If no table matches, tableName stays null.
            if (rowTable != null){
                tableName = rowTable.getString(0);
            }
        }
        catch(Exception exce)
        {
            LogUtils.e(StackTraceToString.getExceptionTrace(exce));
            // The exception text is the failure signal, and the null returned below means success.
            return String.valueOf(exce);
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return queryBills();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // A non-null result means the load did not complete, so no bill or total is shown.
        if (result != null)
        {
            dialog.statusView.setText(dialog.lookupString("BillMgrDlg.loadFailed", "账单加载失败"));
            dialog.totalView.setText("");
            return;
        }
        dialog.statusView.setText(tableName);
        // Under BoZiDingZhiKey the table name is replaced with a fixed text.
        if (MemoryCache.getInstance().getBooleanOrDefault(GlobalParams.BoZiDingZhiKey, false)){
            dialog.statusView.setText("已点单");
        }
        // A zero total, including an empty bill, blanks the total line instead of showing a count.
        if (totalAmount.compareTo(BigDecimal.ZERO) == 0)
        {
            dialog.totalView.setText("");
        }
        else
        {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            // Example: three rows summing to 30 give "共3项，", then the currency-formatted 30, then
            // "元". The count includes child rows.
            String totalAmountText = String.format("共%d项，%s元",itemData.size(), nf.format(totalAmount));
            dialog.totalView.setText(totalAmountText);
        }
        // The list is cleared before refilling, and this same list object is handed to every row
        // below.
        itemViews.clear();
        GridLayoutScroll tb = new GridLayoutScroll(7, 1);
        tb.setNeedScrollbars(true);
        tb.setFadeScrollbars(false);

        tb.setOrientation(1);
        int itemIndex = 0;
        List list = itemData;
        for(int irow = 0; irow < list.size(); irow ++)
        {
            Object rowData[] = (Object[])list.get(irow);
            // Only rows without a parent advance the counter. For example, parents [null, 5, null]
            // give the numbers 1, null and 2.
            Integer shownIndex = null;
            Integer parentId = (Integer)rowData[10];
            if (parentId == null){
                itemIndex ++;
                shownIndex = itemIndex;
            }
            BillItemView billItem = new BillItemView(dialog,
                    dialog.getContext(), shownIndex, (String)rowData[1], (Integer)rowData[2], (String)rowData[3],
                    (BigDecimal)rowData[4], (String)rowData[5], (BigDecimal)rowData[6], (Integer)rowData[7],
                    (String)rowData[8], (BigDecimal)rowData[9], (Integer)rowData[10], (String)rowData[12]);
            // Rows keep the reference, so the list is complete before any click handler runs on
            // the UI thread after this method returns.
            billItem.setRows(itemViews);
            tb.add(billItem);
            itemViews.add(billItem);
        }
        tb.doLayout(dialog.listContainer);

    }
}
