/*
 * Opens the pay-type dialog, creating it and linking it to the page on the first click only; later
 * clicks reuse that same instance, so its state persists between showings.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.pay.PayTypeDialog;

final class LazyDialogClickListener extends OnClickListenerEx {

	PayTypeDialog dialog;
	final OrderBillDialog orderPage;

	private LazyDialogClickListener(OrderBillDialog page) {
		orderPage = page;
	}

	LazyDialogClickListener(OrderBillDialog page,
                            byte byte0) {
		this(page);
	}

	@Override
	public final void onClickEx(View view) {
		if (dialog == null) {
			dialog = new PayTypeDialog(orderPage.getContext());
			dialog.setActivity(orderPage);
		}
		dialog.show();
	}
}
