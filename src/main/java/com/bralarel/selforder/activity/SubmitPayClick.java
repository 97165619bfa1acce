/*
 * Click handler that switches a ConfirmOrderDialog to another pay type and amount, then redraws
 * its unit buttons, saves the current quantity and recomputes the price text.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.math.BigDecimal;

final class SubmitPayClick extends OnClickListenerEx {
    final ConfirmOrderDialog dlg;
    String payType;
    BigDecimal payAmount;

    public SubmitPayClick(ConfirmOrderDialog dlg, String paytype, BigDecimal payamount) {
        this.dlg = dlg;
        payType = paytype;
        payAmount = payamount;
    }

    @Override
    public final void onClickEx(View view) {
        // The fields are assigned first because the refresh and the price update below read them
        // from the dialog.
        dlg.unitName = payType;
        dlg.unitPrice = payAmount;
        dlg.refreshUnitButtons();
        dlg.saveQuantity(dlg.quantity);
        dlg.updatePriceText(dlg.quantity, dlg.unitName, dlg.unitPrice, dlg.feePerUnit);
    }
}
