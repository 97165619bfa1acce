/*
 * Opens a panel after the defaultFlag guard. With ZiZhuDianCanXuanJinLeiBieKey on, it shows the
 * category dialog marked non-primary; otherwise it shows the bill list dialog.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ShowPanelClickListener extends OnClickListenerEx {

	final OrderBillDialog orderPage;

	private ShowPanelClickListener(OrderBillDialog page) {
		this.orderPage = page;
	}

	ShowPanelClickListener(OrderBillDialog page,
                           byte byte0) {
		this(page);
	}

	@Override
	public final void onClickEx(View view) {
		if (OrderBillDialog.defaultFlag())
			return;
		if(GlobalParams.getInstance(orderPage.getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanXuanJinLeiBieKey,false)) {
			// The flag is set on every show because ShowAltPanelClickListener sets it to true on
			// the dialog from the same getter.
			OrderBillDialog.getCategoryDialog(orderPage).setPrimary(false);
			OrderBillDialog.getCategoryDialog(orderPage).show();
		}
		else{
			orderPage.getBillListDialog().show();
		}
	}
}
