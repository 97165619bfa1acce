/*
 * Fetches the bill total for the dialog's orderId in the background and shows it on the order
 * button. doInBackground sends a "ZDCX" request and, when the reply code is 1, also sums local
 * dish amounts by SQL and reads two settings into fields. onPostExecute then reads those fields on
 * the UI thread to pick which total to format as currency and whether to hide the category and
 * child bars. The fields start at 0, false and false, so a failed request still shows a zero total
 * with both bars visible.
 */
package com.bralarel.selforder.bill2;

import android.view.View;
import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.net.BaseResponse;

import java.math.BigDecimal;
import java.text.NumberFormat;

final class BillTotalTask extends AsyncTask {
    final FoodMenuView menuView;
    double consumeTotal = 0.0;
    BigDecimal localTotal;
    Boolean hideBars;
    Boolean useLocalTotal;

    BillTotalTask(FoodMenuView menuView) {
        this.menuView = menuView;
        this.localTotal = BigDecimal.ZERO;
        this.hideBars = Boolean.valueOf(false);
        this.useLocalTotal = Boolean.valueOf(false);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        JSONObjectEx request = this.menuView.createRequest("ZDCX");
        request.put("BillID", this.menuView.orderId);
        WSResponse response = this.menuView.sendRequest(request);
        if(response != null && response.isSuccess()) {
            BaseResponse result = response.getBaseResponse();
            // Any code other than 1 is only logged, and every field keeps its default.
            if(result.getCode() != 1) {
                LogUtils.e(result.getDetail());
            } else {
                this.consumeTotal = result.getDouble("SumOfComsume");
                String prefix = "";
                String selectPart = prefix + "SELECT SUM(xfcp.ShiPinFei + xfcp.JiaGongFei) jinE\n";
                String sql = selectPart + "FROM XiaoFeiCaiPing xfcp\n";
                // The query has no filter, so it sums ShiPinFei plus JiaGongFei over every row of
                // XiaoFeiCaiPing and reads column 0 of the single result row.
                this.localTotal = this.menuView.queryRow(sql).getBigDecimal(0);
                this.hideBars = GlobalParams.getInstance(this.menuView.getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanLeiBieJieMianXianShiDaLeiKey, Boolean.valueOf(false));
                this.useLocalTotal = this.menuView.getBooleanSetting(GlobalParams.DianCaiTongYiXiaDanKey, Boolean.valueOf(false));
            }

        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if(this.useLocalTotal.booleanValue()) {
            // Clearing the listener leaves the button as a label; it shows the local sum or the
            // server's SumOfComsume depending on the setting.
            this.menuView.orderButton.setOnClickListener(null);
            this.menuView.orderButton.setText(NumberFormat.getCurrencyInstance().format(this.localTotal));
        } else {
            this.menuView.orderButton.setOnClickListener(null);
            this.menuView.orderButton.setText(NumberFormat.getCurrencyInstance().format(this.consumeTotal));
        }

        // INVISIBLE hides the bars but keeps their layout space, so the rest of the screen does
        // not shift.
        if(this.hideBars.booleanValue()) {
            this.menuView.catBar.setVisibility(View.INVISIBLE);
            this.menuView.childBar.setVisibility(View.INVISIBLE);
        } else {
            this.menuView.catBar.setVisibility(View.VISIBLE);
            this.menuView.childBar.setVisibility(View.VISIBLE);
        }

    }
}
