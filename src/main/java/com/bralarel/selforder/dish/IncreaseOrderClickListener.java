/*
 * Switches the owner to KE_ZENG_JIA mode and rebuilds its mode buttons to match.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class IncreaseOrderClickListener extends OnClickListenerEx
{
	final DishPickDialog owner;

	IncreaseOrderClickListener(DishPickDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClickEx(View v) {
		owner.mode = OrderAction.KE_ZENG_JIA;
		owner.rebuildModeButtons();
	}
}
