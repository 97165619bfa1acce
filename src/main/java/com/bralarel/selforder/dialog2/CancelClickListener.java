/*
 * Cancel button handler for HandwrittenDishDialog: sets confirmed to false and dismisses, which
 * also ends the blocking show(), so the caller reads isConfirmed() as false.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelClickListener extends OnClickListenerEx {
	
	final HandwrittenDishDialog dialog;

	CancelClickListener(final HandwrittenDishDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public final void onClickEx(final View view) {
		dialog.confirmed = false;
		dialog.dismiss();
	}
}
