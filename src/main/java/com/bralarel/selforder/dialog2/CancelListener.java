/*
 * Dismisses the CookingMethodDialog and then calls finishWithResult(1) on its dish, with no table
 * changes.
 */
package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CancelListener extends OnClickListenerEx{
	final CookingMethodDialog dialog;
	CancelListener(CookingMethodDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClickEx(View v) {
		dialog.dismiss();
		dialog.dish.finishWithResult(1);
	}	
}
