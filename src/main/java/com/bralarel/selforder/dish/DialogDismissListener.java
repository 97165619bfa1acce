/*
 * Dismisses the owning detail panel's dialog2 on click; while dialog2 is still null the click is
 * ignored.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class DialogDismissListener extends OnClickListenerEx
{
	private final DishDetailPanel owner;

	DialogDismissListener(DishDetailPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClickEx(View v) {
		if (owner.dialog2 != null)
			owner.dialog2.dismiss();
	}
}
