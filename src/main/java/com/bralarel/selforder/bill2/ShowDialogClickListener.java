/*
 * Click handler that opens the food search dialog, built with the menu view's context and its
 * pending items.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.dish.FoodSearchPage;

final class ShowDialogClickListener extends OnClickListenerEx {

	private FoodSearchPage dialog;
	final FoodMenuView activity;

	private ShowDialogClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	ShowDialogClickListener(FoodMenuView activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClickEx(View view) {
		// The dialog is built on the first click only; later clicks show the same instance with
		// the item list it was given then.
		if (this.dialog == null) {
			this.dialog = new FoodSearchPage(this.activity.getContext(), this.activity.getPendingItems());
			this.dialog.setDialog(this.activity);
		}

		this.dialog.show();
	}

}
