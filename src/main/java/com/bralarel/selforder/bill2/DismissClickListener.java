/*
 * Click handler that closes the food menu view and then asks its main activity to refresh, in that
 * order.
 */
package com.bralarel.selforder.bill2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

public final class DismissClickListener extends OnClickListenerEx {

	final FoodMenuView activity;

	protected DismissClickListener(FoodMenuView activity) {
		this.activity = activity;
	}

	@Override
	public final void onClickEx(View view) {
		this.activity.dismiss();
		this.activity.mainActivity.refresh();
	}

}
