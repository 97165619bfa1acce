/*
 * Closes the owning pick dialog with result code 0 when clicked; the confirm path uses code 1 when
 * no recipe rows come back.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class BackClickListener extends OnClickListenerEx
{
	final DishPickDialog owner;

	BackClickListener(DishPickDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClickEx(View v) {
		owner.finishWithResult(0);
	}
}
