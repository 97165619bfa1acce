/*
 * Click handler that raises the owner's quantity by one with no upper bound, saves it and redraws
 * the amount for the current unit, price and processing fee.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import java.math.BigDecimal;

final class IncreaseCountListener extends com.bralarel.lib.guiUtil.OnClickListenerEx {
    final DishOrderView owner;

    IncreaseCountListener(DishOrderView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClickEx(View view) {
        owner.quantity = owner.quantity.add(BigDecimal.ONE);

        DishOrderView.saveQuantity(owner, owner.quantity);
        DishOrderView.showAmount(owner, owner.quantity, owner.unit, owner.price, owner.processingFee);
    }
}
