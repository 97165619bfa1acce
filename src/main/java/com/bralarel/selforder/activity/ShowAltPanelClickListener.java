/*
 * Opens a selection panel after the defaultFlag guard. With ZiZhuDianCanXuanJinLeiBieKey on, it
 * shows the category dialog marked primary; otherwise it shows the dish selection dialog.
 */
package com.bralarel.selforder.activity;

import android.view.View;

import com.bralarel.lib.common.GlobalParams;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ShowAltPanelClickListener extends OnClickListenerEx {

	final OrderBillDialog orderPage;

	ShowAltPanelClickListener(OrderBillDialog page) {
		this.orderPage = page;
	}

	@Override
	public final void onClickEx(View view) {
		if (OrderBillDialog.defaultFlag())
			return;
		if(GlobalParams.getInstance(orderPage.getContext()).getBooleanOrDefault(GlobalParams.ZiZhuDianCanXuanJinLeiBieKey,false)) {
			OrderBillDialog.getCategoryDialog(orderPage).setPrimary(true);
			OrderBillDialog.getCategoryDialog(orderPage).show();
		}
		else{
			orderPage.getDishSelectDialog().show();
		}
	}
}
