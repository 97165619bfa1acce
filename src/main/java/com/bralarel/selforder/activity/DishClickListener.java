/*
 * Click handler for one unit button. It makes its unit name and price the owner's current choice
 * and refreshes the unit buttons' look. It then saves the unchanged quantity and redraws the
 * amount at the new price.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import java.math.BigDecimal;

final class DishClickListener extends com.bralarel.lib.guiUtil.OnClickListenerEx {
    final DishOrderView owner;
    String name;
    BigDecimal amount;

    public DishClickListener(DishOrderView owner, String key, BigDecimal value) {
        this.owner = owner;
        name = key;
        amount = value;
    }

    @Override
    public final void onClickEx(View view) {
        owner.unit = name;
        owner.price = amount;

        DishOrderView.updateUnitButtons(owner);

        DishOrderView.saveQuantity(owner, owner.quantity);
        DishOrderView.showAmount(owner, owner.quantity, owner.unit, owner.price, owner.processingFee);
    }
}
