/*
 * Loads one XiaoFeiCaiPing row in the background. On the UI thread it copies the row's name,
 * quantity, unit and price into the dialog and draws the price and quantity text.
 * upgXiaoFeiCaiPing is called on the row before it is read. Any failure leaves result null, and
 * onPostExecute then changes nothing.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import java.math.BigDecimal;

import com.bralarel.lib.spring.SpringEx.CursorEx;

final class LoadDishTask2 extends AsyncTask {
    private CursorEx result;
    final ConfirmOrderDialog dialog;
    final Integer dishId;

    LoadDishTask2(ConfirmOrderDialog dialog, Integer dishId) {
        super();
        this.dialog = dialog;
        this.dishId = dishId;
    }

    /**
     * Always returns null; the row goes into the result field, which onPostExecute reads.
     */
    private String queryDishDetail() {
        try {
			// Runs before the SELECT, so the read sees whatever this call stores in the row.
			dialog.db.upgXiaoFeiCaiPing(dishId);
        	
            String sql = "";
            sql += "SELECT XiaFeiCaiPingName\n";
            sql += "       ,DianCaiShuLiang\n";
            sql += "       ,DanWei\n";
            sql += "       ,JiaGe\n";
            sql += "       ,JiaGongFei\n";
            sql += "       ,ShiPinFei\n";
            sql += "FROM XiaoFeiCaiPing\n";
            sql += String.format("WHERE PID = %d\n", dishId);
            result = dialog.queryRow(sql);
        } catch (Exception e) {
        	com.bralarel.lib.common.LogUtils.e(com.bralarel.lib.common.StackTraceToString.getExceptionTrace(e));
        }
        
        return null;
    }

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return queryDishDetail();
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		if (result != null) {
            dialog.nameView.setText(result.getString(0));
            dialog.quantity = result.getBigDecimal(1);
            dialog.unitName = result.getString(2);
            // Called after unitName is set, so it marks the stored unit. Any unitPrice it picks is
            // overwritten on the next line by the stored JiaGe.
            dialog.refreshUnitButtons();
            dialog.unitPrice = result.getBigDecimal(3);
            // The stored fee is divided by the quantity at scale 100; for example, 6 over 3 gives
            // 2, and the price text multiplies it back by each new quantity.
            dialog.feePerUnit = result.getBigDecimal(4).divide(dialog.quantity, 100, BigDecimal.ROUND_HALF_EVEN);
            {
            	// Same computation as updatePriceText, done on local copies of the dialog's
            	// fields.
            	BigDecimal quantity = dialog.quantity;
    			String unitName = dialog.unitName;
    			BigDecimal unitPrice = dialog.unitPrice;
    			BigDecimal feePerUnit = dialog.feePerUnit;
    			BigDecimal extraFee =  BigDecimal.ZERO;
    			
    			BigDecimal specFeeTotal = feePerUnit.multiply(quantity);
    			if (dialog.extraFee != null && dialog.extraFee.compareTo(BigDecimal.ZERO) != 0)
    				extraFee = quantity.multiply(dialog.extraFee);
                
    			String quantityStr = DishOrderView.trimZeros(dialog.db.cvtDouble(quantity.doubleValue()));
    			String unitPriceStr = DishOrderView.trimZeros(unitPrice.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
    			String priceString = quantity.multiply(unitPrice).add(specFeeTotal).add(extraFee).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
    			
    			StringBuilder sb = new StringBuilder(String.format("%s%s X %s", quantityStr, unitName, unitPriceStr));
    			if (extraFee.compareTo(BigDecimal.ZERO) != 0)
    				sb.append( " + ").append(DishOrderView.trimZeros(extraFee.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
    			if (specFeeTotal.compareTo(BigDecimal.ZERO) != 0)
    				sb.append( " + ").append(DishOrderView.trimZeros(specFeeTotal.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
    			sb.append( " = ").append(DishOrderView.trimZeros(priceString));
    			
                dialog.priceView.setText(sb.toString());
            }
            dialog.quantityView.setText(String.format("%s", 
    				dialog.db.cvtDouble(dialog.quantity.doubleValue())));
        }
    }
}
