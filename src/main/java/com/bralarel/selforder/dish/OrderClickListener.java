package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.widget.ClickListener;

final class OrderClickListener extends ClickListener {
	final FoodItem owner;
	
	OrderClickListener(FoodItem instance) {
		this.owner = instance;
	}

	// 点菜按钮被点击
	@Override
	public final void handleClick(View v) {
		// When ZiZhuDianCanQueDingFanHui is on, the menu closes first. The order view then opens
		// for this dish by name.
		if (owner.orderDialog != null
				&& owner.orderDialog.getBooleanSetting("ZiZhuDianCanQueDingFanHui", false)) {
			owner.orderDialog.dismiss();
		} 
		owner.orderDialog.getParentActivity()
				.showFoodOrder(owner.foodName, owner.orderDialog);
	}

}
