/*
 * Opens a FoodDialog for the tapped dish, passing the dish id from column 12 of the item's record
 * and the food list's FoodMenuView as its listener, then shows it.
 */
package com.bralarel.selforder.dish;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class DetailClickListener extends OnClickListenerEx {
	final FoodItem owner;
	
	DetailClickListener(FoodItem instance) {
		this.owner = instance;
	}

	@Override
	public final void onClickEx(View v) {
		FoodDialog dialog = new FoodDialog(owner.context);
        // 设置 这个食物的 id
		dialog.setSelectedFoodId(owner.record.getInt(12));
		dialog.setListener(owner.foodList.getDialog());
		dialog.show();
	}

}
