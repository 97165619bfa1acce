/*
 * Click handler that closes a menu-code dialog, makes its listener the main activity's current
 * handler again, and then refreshes that listener.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class CloseDialogListener extends OnClickListenerEx {
	final MenuCodeDialog activity;

	CloseDialogListener(MenuCodeDialog activity) {
		this.activity = activity;
	}

	@Override
	public final void onClickEx(View view) {
		activity.dismiss();
		activity.listener.getMainActivity().setCurrentHandler(activity.listener);
		activity.listener.refresh();
	}
}
