/*
 * Click handler that lowers the owner's quantity by one, saves it and redraws the amount. At
 * quantity 1 the computed 0 fails the positive check, so nothing changes.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import java.math.BigDecimal;

final class DecreaseCountListener extends com.bralarel.lib.guiUtil.OnClickListenerEx {
    final DishOrderView owner;

    DecreaseCountListener(DishOrderView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClickEx(View view) {
        BigDecimal quantity = owner.quantity.subtract(BigDecimal.ONE);

        // The quantity never drops below one
        if (quantity.compareTo(BigDecimal.ZERO) != 1)
            return;

        owner.quantity = quantity;

        DishOrderView.saveQuantity(owner, owner.quantity);
        DishOrderView.showAmount(owner, quantity, owner.unit, owner.price, owner.processingFee);
    }
}
