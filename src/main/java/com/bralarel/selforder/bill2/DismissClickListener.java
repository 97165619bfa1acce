package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.ui.ClickListener;

/**
 * Closes the menu first, then tells the parent activity that it closed.
 */
public final class DismissClickListener extends ClickListener {

	final FoodMenuView activity;

	protected DismissClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	@Override
	public final void onClicked(View view) {
		this.activity.dismiss();
		this.activity.parentActivity.onMenuClosed();
	}

}
