package com.bralarel.selforder.activity;

import android.view.View;

final class CloseListener extends com.bralarel.lib.guiUtil.OnClickListenerEx {
    final DishOrderView owner;

    CloseListener(DishOrderView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClickEx(View view) {
        // The dish record is deleted only when getListener() returns null. The dialog closes
        // either way.
        if (owner.getListener() == null) {
            owner.db.delFoods(owner.getDishId());
        }

        owner.dismiss();
    }
}
