/*
 * Switches the owner to GU_DING mode and rebuilds its mode buttons to match.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class FixedOrderClickListener extends OnClickListenerEx
{
	final DishPickDialog owner;

	FixedOrderClickListener(DishPickDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClickEx(View v) {
		owner.mode = OrderAction.GU_DING;
		owner.rebuildModeButtons();
	}
	
}
