/*
 * Reads one XiaoFeiCaiPing row on a background thread and puts it into the owning DishOrderView on
 * the UI thread. doInBackground stores the row in the result field. onPostExecute then copies the
 * name, quantity, unit and price into the view, turns the stored fee into a per-unit fee, and
 * redraws the unit buttons and the amount text.
 */
package com.bralarel.selforder.activity;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.spring.SpringEx.CursorEx;

import java.math.BigDecimal;

final class LoadDishTask extends AsyncTask {
    private CursorEx result;
    final DishOrderView owner;
    final Integer dishId;

    LoadDishTask(DishOrderView dishOrderView, Integer num) {
        this.owner = dishOrderView;
        this.dishId = num;
    }

    private String queryDish() {
        try {
            // upgXiaoFeiCaiPing runs before the read, so the selected columns reflect whatever it
            // changes for this dish.
            owner.db.upgXiaoFeiCaiPing(dishId);
            String str = "";
            str = new StringBuilder().append(str).append("SELECT XiaFeiCaiPingName\n").toString();
            str = new StringBuilder().append(str).append("       ,DianCaiShuLiang\n").toString();
            str = new StringBuilder().append(str).append("       ,DanWei\n").toString();
            str = new StringBuilder().append(str).append("       ,JiaGe\n").toString();
            str = new StringBuilder().append(str).append("       ,JiaGongFei\n").toString();
            str = new StringBuilder().append(str).append("       ,ShiPinFei\n").toString();
            str = new StringBuilder().append(str).append("FROM XiaoFeiCaiPing\n").toString();
            str = new StringBuilder().append(str).append(String.format("WHERE PID = %d\n", new Object[]{dishId})).toString();
            result = owner.queryRow(str);
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
        // The row is passed through the result field and not the return value. If an error occurs,
        // result stays null and onPostExecute changes nothing.
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return queryDish();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (result != null) {
            owner.nameText.setText(result.getString(0));
            owner.quantity = result.getBigDecimal(1);
            owner.unit = result.getString(2);
            // The unit is set before the buttons are redrawn, so the stored unit is checked. The
            // price is set afterwards, so JiaGe overrides any option price updateUnitButtons
            // copied.
            DishOrderView.updateUnitButtons(owner);
            owner.price = result.getBigDecimal(3);
            // JiaGongFei is the total for the stored quantity; showAmount wants it per unit.
            owner.processingFee = result.getBigDecimal(4).divide(owner.quantity, 100, BigDecimal.ROUND_HALF_EVEN);
            // With JiaGongFei 3 and quantity 2, the per-unit fee is 1.5, and showAmount multiplies
            // it back to 3.
            DishOrderView.showAmount(owner, owner.quantity, owner.unit, owner.price, owner.processingFee);
        }
    }
}
