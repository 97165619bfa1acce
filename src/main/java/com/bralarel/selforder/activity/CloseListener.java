package com.bralarel.selforder.activity;

import android.view.View;

final class CloseListener extends com.bralarel.lib.widget.ClickListener {
    final DishOrderView owner;

    CloseListener(DishOrderView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClicked(View view) {
        // The dish record is deleted only when resetDismissTimer() returns null. The dialog closes
        // either way.
        if (owner.resetDismissTimer() == null) {
            owner.db.deleteDish(owner.needsAutoDismiss());
        }

        owner.dismiss();
    }
}
