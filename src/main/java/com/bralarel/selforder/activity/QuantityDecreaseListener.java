/*
 * Lowers the dialog's quantity by one on each click, keeping the new value only while it stays
 * above zero, and then redraws the price text.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

import java.math.BigDecimal;

final class QuantityDecreaseListener extends OnClickListenerEx {

    final ConfirmOrderDialog activity;

    private QuantityDecreaseListener(ConfirmOrderDialog dialog) {
        activity = dialog;
    }

    QuantityDecreaseListener(ConfirmOrderDialog dialog, byte ignored) {
        this(dialog);
    }

    @Override
    public final void onClickEx(View v) {
        BigDecimal quantity = activity.quantity;
        BigDecimal one = BigDecimal.ONE;
        quantity = quantity.subtract(one);
        BigDecimal zero = BigDecimal.ZERO;
        int compare = quantity.compareTo(zero);
        // BigDecimal.compareTo returns 1 only for a positive result, so 1 stays 1 while 1.5
        // becomes 0.5; the price is redrawn only when the value changes.
        if (compare == 1) {
            activity.quantity = quantity;
            activity.updatePriceText(quantity, activity.unitName, activity.unitPrice, activity.feePerUnit);
        }
    }
}
