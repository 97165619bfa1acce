/*
 * Loads the units and prices of the dish and turns them into a row of unit buttons. doInBackground
 * reads the dish's default unit and price with ratio 1, then each extra unit with its price and
 * conversion ratio, into two ordered maps. onPostExecute hands the ratios to the owner, rebuilds
 * its parallel lists of buttons, unit names and prices, lays the buttons out in the option layout
 * and refreshes their selection.
 */
package com.bralarel.selforder.activity;

import android.graphics.Color;
import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PriceLoadTask extends AsyncTask<Object, Object, Object> {
    final DishOrderView owner;

    /**
     * Insertion order is kept, so the default unit comes first and button order follows query
     * order.
     */
    Map prices = new LinkedHashMap();
    Map ratios = new LinkedHashMap();

    PriceLoadTask(DishOrderView owner) {
        this.owner = owner;
    }

    private String loadPrices() {
        try {
            // Default unit and price of the dish
            String sql = "";
            sql += "" + "SELECT " + "MoRenDanWei\n";
            sql += "       ,JiaGe\n";
            sql += "FROM CaiPing\n";
            // The dish is looked up by owner.note as its CaiPingID, formatted straight into the
            // SQL.
            sql += String.format("WHERE CaiPingID = '%s'\n", owner.note);

            CursorEx row = owner.queryRow(sql);

            if (row != null) {
                prices.put(row.getString(0), row.getBigDecimal(1));
                ratios.put(row.getString(0), BigDecimal.ONE);
            }

            // Further units with their prices and conversion ratios
            sql = "";
            sql += "SELECT dwjg.DanWeiMing\n";
            sql += "       ,dwjg.JiaGe\n";
            sql += "       ,dwjg.BiLv\n";
            sql += "FROM CPDanWeiJiaGe dwjg\n";
            sql += "INNER JOIN CaiPing cp ON dwjg.CaiP = cp.PID\n";
            sql += String.format("WHERE cp.CaiPingID = '%s'\n", owner.note);

            List rows = owner.queryList(sql);

            for (Object rowObj : rows) {
                row = (CursorEx) rowObj;
                // An extra unit with the same name as the default replaces its price and ratio but
                // keeps its first position.
                prices.put(row.getString(0), row.getBigDecimal(1));

                BigDecimal ratio = row.getBigDecimal(2);

                // A missing or non-positive ratio becomes 1, so later divisions by the ratio do
                // not divide by zero.
                if (ratio == null || ratio.doubleValue() <= 0)
                    ratio = BigDecimal.ONE;

                ratios.put(row.getString(0), ratio);
            }
        } catch (Exception ex) {
            // On failure the maps keep what was read so far, and onPostExecute shows those units.
            LogUtils.e(StackTraceToString.getExceptionTrace(ex));
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return this.loadPrices();
    }

    @Override
    protected final void onPostExecute(Object ob) {
        // The owner's unit ratios are replaced by this task's ratios.
        owner.valueMap = ratios;

        GridLayoutScroll container = new GridLayoutScroll(1, 3);
        container.setOrientation(0);

        // The three lists are cleared and refilled together, so one index refers to the same unit
        // in each.
        owner.buttons.clear();
        owner.optionNames.clear();
        owner.optionPrices.clear();

        String[] keys = (String[]) prices.keySet().toArray(new String[0]);

        for (String key : keys) {
            BigDecimal value = (BigDecimal) prices.get(key);

            ImageButtonEx button = new ImageButtonEx(owner.getContext(), R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);

            button.setOnClickListener(new DishClickListener(owner, key, value));
            button.setText(key);
            button.setTextColor(Color.BLACK);
            button.setTextSize(UiScale.uiSize3 + 15);

            container.add(button);

            owner.optionNames.add(key);
            owner.buttons.add(button);
            owner.optionPrices.add(value);
        }

        container.doLayout(owner.optionLayout);

        DishOrderView.updateUnitButtons(owner);
    }
}
