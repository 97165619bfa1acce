package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

final class CancelClickListener  extends ClickListener {
	final ConfirmOrderDialog dialog;
	
	CancelClickListener(ConfirmOrderDialog dialog) {
		this.dialog = dialog;
	}

	 @Override
	 public final void handleClick(View view) {
         // With no cart, cancelling deletes the pending dish. With a cart, the dish row is kept.
         if (dialog.getCart() == null) {
             dialog.db.removeDish(dialog.getDishId());
         }

         dialog.dismiss();
	 }
}
