package com.bralarel.selforder.dialog2;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

final class CancelListener extends ClickListener{
	final CookingMethodDialog dialog;
	CancelListener(CookingMethodDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// These are the same closing steps as ClearLinkedListener, without touching the database.
		dialog.dismiss();
		dialog.dish.setStatus(1);
	}	
}
