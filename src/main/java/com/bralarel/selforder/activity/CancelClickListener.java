/*
 * Closes the confirmation dialog on click; when the dialog has no cart set, the dish's food rows
 * are first deleted through db by the dish's id.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelClickListener  extends OnClickListenerEx {
	final ConfirmOrderDialog dialog;
	
	CancelClickListener(ConfirmOrderDialog dialog) {
		this.dialog = dialog;
	}

	 @Override
	 public final void onClickEx(View view) {
         if (dialog.getCart() == null) {
             dialog.db.delFoods(dialog.getDishId());
         }

         dialog.dismiss();
	 }
}
