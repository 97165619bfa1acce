/*
 * Builds the dish's selectable units in the background and turns them into buttons on the UI
 * thread. The default unit and price come from CaiPing with ratio 1. Each CPDanWeiJiaGe row then
 * adds a unit, price and ratio, keyed by unit name in insertion order. onPostExecute hands the
 * ratio map to the dialog, refills its parallel unit lists, lays the buttons into quantityRow and
 * marks the selected unit.
 */
package com.bralarel.selforder.activity;

import android.graphics.Color;
import android.os.AsyncTask;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.spring.SpringEx.CursorEx;
import com.bralarel.lib.layoutEx.GridLayoutScroll;
import com.bralarel.lib.guiUtil.ImageButtonEx;
import com.bralarel.selforder.R;
import com.bralarel.selforder.theme.UiScale;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

final class LoadUnitPricesTask extends AsyncTask {
    /**
     * LinkedHashMap keeps the default unit first. A later row with the same unit name replaces
     * that unit's price and ratio but keeps its position.
     */
    Map priceByUnit = new LinkedHashMap();
	Map ratioByUnit = new LinkedHashMap();	
	final ConfirmOrderDialog dialog;

    LoadUnitPricesTask(ConfirmOrderDialog dialog) {
        super();
        this.dialog = dialog;
    }

    private String queryUnitPrices() {
        try {
            String sql = "";
            sql += "SELECT MoRenDanWei\n";
            sql += "       ,JiaGe\n";
            sql += "FROM CaiPing\n";
            // Single quotes in the code are doubled so the SQL literal stays closed.
            sql += String.format("WHERE CaiPingID = '%s'\n", String.valueOf(dialog.dishCode).replace("'", "''"));
            {
	            CursorEx dishRow = dialog.queryRow(sql);
	            if (dishRow != null) {
	            	priceByUnit.put(dishRow.getString(0), dishRow.getBigDecimal(1));
	            	ratioByUnit.put(dishRow.getString(0), BigDecimal.ONE);
	            }
            }

            sql = "";
            sql += "SELECT dwjg.DanWeiMing\n";
            sql += "       ,dwjg.JiaGe\n";
            sql += "       ,dwjg.BiLv\n";
            sql += "FROM CPDanWeiJiaGe dwjg\n";
            sql += "INNER JOIN CaiPing cp ON dwjg.CaiP = cp.PID\n";
            sql += String.format("WHERE cp.CaiPingID = '%s'\n", String.valueOf(dialog.dishCode).replace("'", "''"));
            // If this query fails, the default unit already stored is still shown, because the
            // catch only logs.
            for (Object obj : dialog.queryList(sql)) {
                CursorEx row = (CursorEx)obj;
                priceByUnit.put(row.getString(0), row.getBigDecimal(1));
                BigDecimal ratio = row.getBigDecimal(2);
                // A missing, zero or negative ratio becomes 1; for example, BiLv 0 or -2 is stored
                // as 1.
                if (ratio == null || ratio.doubleValue() <= 0)
                	ratio = BigDecimal.ONE;
                ratioByUnit.put(row.getString(0), ratio);
            }
        } catch (Exception e) {
        	com.bralarel.lib.common.LogUtils.e(com.bralarel.lib.common.StackTraceToString.getExceptionTrace(e));
        }
        
        return null;
    }

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return queryUnitPrices();
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		// The dialog now holds this task's map itself.
		dialog.unitRatios = ratioByUnit;
		
		GridLayoutScroll grid = new GridLayoutScroll(1, 3);
		grid.setOrientation(0);

		BigDecimal unitPrice;
        // Clearing first keeps the three lists aligned, with no duplicates if the task runs again.
        dialog.unitButtons.clear();
        dialog.unitNames.clear();
        dialog.unitPrices.clear();
        
        for (Object obj : priceByUnit.keySet()) {
            final String unitName = (String)obj;
            unitPrice = (BigDecimal)priceByUnit.get(obj);

            ImageButtonEx button = new ImageButtonEx(
            		dialog.getContext(), 
            		R.drawable.tbl_mgr_tbl_empty, 
            		R.drawable.tbl_mgr_tbl_empty);
            // Each button's listener gets its own unit name and price, fixed when the button is
            // created.
            button.setOnClickListener(new SubmitPayClick(dialog, unitName, unitPrice));

            button.setText(unitName);
            button.setTextColor(Color.BLACK);
            button.setTextSize(UiScale.uiSize3 + 15);
            
            grid.add(button);
            dialog.unitNames.add(unitName);
            dialog.unitButtons.add(button);
            dialog.unitPrices.add(unitPrice);
            
            // With ShuangZiXingDingZhiKey on, the buttons get smaller text and the other
            // unselected image.
            if (dialog.getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)) {
                button.setTextSize(UiScale.uiSize3);
                button.setImg(R.drawable.food_type_unsel_up_szx, R.drawable.food_type_unsel_up_szx);
            }
        }
        
        // The buttons appear only now, inside the row that createQuantityControls left empty.
        grid.doLayout(dialog.quantityRow);

        // Same marking as refreshUnitButtons. With no unit chosen yet, the first entry becomes
        // unitName and unitPrice; that entry is the CaiPing default unit whenever that row was
        // found.
        for (int i = 0; i < dialog.unitNames.size(); i++) {
        	String unitName = (String)dialog.unitNames.get(i);
        	ImageButtonEx button = (ImageButtonEx)dialog.unitButtons.get(i);
        	if (dialog.unitName == null) {
        		dialog.unitName = unitName;
        		dialog.unitPrice = (BigDecimal)dialog.unitPrices.get(i);
        	}
        	if (unitName.equals(dialog.unitName))
        		button.setImg(R.drawable.tbl_mgr_tbl_check, R.drawable.tbl_mgr_tbl_check);
        	else
        		button.setImg(R.drawable.tbl_mgr_tbl_empty, R.drawable.tbl_mgr_tbl_empty);
        	
            if (dialog.getBooleanSetting(GlobalParams.ShuangZiXingDingZhiKey, false)) {
            	if (unitName.equals(dialog.unitName))
                	button.setImg(R.drawable.food_type_sel_up_szx, R.drawable.food_type_sel_up_szx);
                else
                	button.setImg(R.drawable.food_type_unsel_up_szx, R.drawable.food_type_unsel_up_szx);
            }
        }
    }
}
