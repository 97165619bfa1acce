/*
 * Handles the 点菜 button: when the ZiZhuDianCanQueDingFanHui setting is on it first dismisses the
 * menu dialog, then has the main activity show the order dialog for this dish name.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class OrderClickListener extends OnClickListenerEx {
	final FoodItem owner;
	
	OrderClickListener(FoodItem instance) {
		this.owner = instance;
	}

	// 点菜按钮被点击
	@Override
	public final void onClickEx(View v) {
		if (owner.orderDialog != null
				&& owner.orderDialog.getBooleanSetting("ZiZhuDianCanQueDingFanHui", false)) {
			owner.orderDialog.dismiss();
		} 
		owner.orderDialog.getMainActivity()
				.showOrderDialog(owner.foodName, owner.orderDialog);
	}

}
