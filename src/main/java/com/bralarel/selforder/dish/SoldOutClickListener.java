/*
 * Handles the add button of a sold-out dish: it optionally dismisses the menu dialog, then shows a
 * sold-out message through it.
 */
package com.bralarel.selforder.dish;

import android.view.View;

final class SoldOutClickListener implements View.OnClickListener {
	final FoodItem owner;
	
	SoldOutClickListener(FoodItem instance) {
		this.owner = instance;
	}

	@Override
	public final void onClick(View v) {
		if (owner.orderDialog != null
				&& owner.orderDialog.getBooleanSetting("ZiZhuDianCanQueDingFanHui", false)) {
			owner.orderDialog.dismiss();
		}
		owner.orderDialog.showMessage("该菜品已经售完\n请选择其它菜品！谢谢");
	}
}
